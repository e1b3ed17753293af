/*
 * Maps the character set names a TAB file writes to Java encoding names, through a static registry
 * filled once while the class loads. getCharSet looks a name up ignoring case and fails on any
 * name not defined here. Only two entries are public constants; the rest are reached through
 * getCharSet.
 */
package com.zalberio.midev.io;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A character set as a TAB file names it, with the Java encoding that reads it. There is one
 * instance per name, so instances compare with equals as with ==.
 */
public final class CharSet {
    /**
     * Must stay above the constants: static initializers run in text order, so define would find a
     * null map if windowsLatin1 were declared first.
     */
    private static final Map<String, CharSet> BY_NAME = new HashMap<>();

    public static final CharSet windowsLatin1 = define("WindowsLatin1", "Cp1252");
    public static final CharSet UTF_8 = define("UTF-8", "UTF-8");

    static {
        // Neutral and ISO8859_1 share one Java encoding but remain separate instances, so they are
        // not equal to each other.
        define("Neutral", "ISO-8859-1");
        define("WindowsLatin2", "Cp1250");
        define("WindowsCyrillic", "Cp1251");
        define("WindowsGreek", "Cp1253");
        define("WindowsTurkish", "Cp1254");
        define("WindowsHebrew", "Cp1255");
        define("WindowsArabic", "Cp1256");
        define("WindowsBalticRim", "Cp1257");
        define("WindowsVietnamese", "Cp1258");
        define("WindowsThai", "MS874");
        define("WindowsJapanese", "MS932");
        define("WindowsSimpChinese", "GBK");
        define("WindowsTradChinese", "MS950");
        define("WindowsKorean", "MS949");
        define("CodePage437", "Cp437");
        define("CodePage850", "Cp850");
        define("ISO8859_1", "ISO-8859-1");
    }

    private final String m_name;
    private final String m_javaIOEncoding;

    private CharSet(final String name, final String javaIOEncoding) {
        m_name = name;
        m_javaIOEncoding = javaIOEncoding;
    }

    private static CharSet define(final String name, final String javaIOEncoding) {
        final CharSet charSet = new CharSet(name, javaIOEncoding);
        // Keys are lowercased with Locale.ROOT so lookups do not depend on the default locale;
        // defining a name twice would replace the earlier instance in the map.
        BY_NAME.put(name.toLowerCase(Locale.ROOT), charSet);
        return charSet;
    }

    /**
     * @param name the name as a TAB file writes it, matched ignoring case
     * @return the character set of that name
     * @throws IllegalArgumentException when no character set has that name
     */
    public static CharSet getCharSet(final String name) {
        // A null name throws NullPointerException here, before the unknown-name check;
        // "windowsLATIN2" finds the WindowsLatin2 instance.
        final CharSet result = BY_NAME.get(name.toLowerCase(Locale.ROOT));
        if (result == null) {
            throw new IllegalArgumentException("Unknown character set: " + name);
        }
        return result;
    }

    /**
     * @return the name as a TAB file writes it
     */
    public String getName() {
        return m_name;
    }

    /**
     * @return the encoding name that InputStreamReader takes
     */
    public String getJavaIOEncoding() {
        // WindowsCyrillic, for example, gives Cp1251.
        return m_javaIOEncoding;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
