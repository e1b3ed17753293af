/*
 * The constructor reads the first token at once, so looktok can be used straight after
 * construction. Every consuming call returns the current token's text and calls advance, which
 * scans the rest of the line and pulls more lines only when that line is used up. readLine moves
 * the position to the end of the line, so the next advance starts on a fresh line. Kinds are int
 * codes, and a single character with no code of its own has kind OTHER.
 */
package com.zalberio.midev.dp.tab.tab;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The lexer for the text of a TAB header. It keeps one token of look-ahead, the current token,
 * and reads the underlying reader one line at a time, only when it needs the next token: while it
 * looks at a token, the reader stands just past that token's line. Blank lines and lines whose
 * first non-blank character is '!' are skipped.
 * <p>
 * Tokens are bare words (letters, digits, '_' and '.'), double-quoted strings, numbers (an
 * optional sign, digits and a decimal point) and single characters. The methods that may not
 * throw a checked exception report a read error or an unexpected token as an
 * {@link UncheckedIOException}.
 */
final class Tokenizer {
    /**
     * Kind codes kept in m_kind; at END_OF_FILE m_text is null.
     */
    static final int END_OF_FILE = -1;
    static final int OTHER = 0;
    static final int WORD = 1;
    static final int STRING = 2;
    static final int NUMBER = 3;
    static final int OPEN_PARENTHESIS = 10;
    static final int CLOSE_PARENTHESIS = 11;
    static final int COMMA = 13;
    static final int EQUALS = 15;
    static final int SEMICOLON = 16;

    private final BufferedReader m_reader;
    /**
     * The line being scanned, null once the reader is exhausted; m_position is the first unscanned
     * character, already past the current token.
     */
    private String m_line;
    private int m_position;
    private int m_kind;
    private String m_text;

    Tokenizer(final BufferedReader reader) {
        m_reader = reader;
        // Loads the first token, so the constructor itself may throw UncheckedIOException on a
        // read error.
        advance();
    }

    /**
     * @return true when the current token is a bare word equal to the text, ignoring case
     */
    boolean looktok(final String text) {
        return (m_kind == WORD) && m_text.equalsIgnoreCase(text);
    }

    /**
     * @return true when the current token is of that kind
     */
    boolean looktok(final int kind) {
        return m_kind == kind;
    }

    /**
     * Consumes the current token.
     *
     * @return its text, null at end of file
     */
    String gettok() {
        // At end of file this returns null and advance leaves the state at END_OF_FILE, so
        // repeated calls keep returning null.
        final String result = m_text;
        advance();
        return result;
    }

    void matchtok(final String text) throws IOException {
        if (!looktok(text)) {
            throw unexpected("'" + text + "'");
        }
        gettok();
    }

    void matchtok(final int kind) throws IOException {
        if (!looktok(kind)) {
            // The message shows the numeric kind, for example "a token of kind 11" for a missing
            // close parenthesis.
            throw unexpected("a token of kind " + kind);
        }
        gettok();
    }

    /**
     * Consumes a bare word or a quoted string.
     *
     * @return its text, without quotes
     */
    String matchstring() {
        // Unlike matchtok, this reports a mismatch unchecked, wrapping the IOException built by
        // unexpected.
        if ((m_kind != WORD) && (m_kind != STRING)) {
            throw new UncheckedIOException(unexpected("a word or a string"));
        }
        return gettok();
    }

    double matchnum() throws IOException {
        if (m_kind != NUMBER) {
            throw unexpected("a number");
        }
        // The NUMBER pattern in advance admits only text such as "-12." or ".5", which parseDouble
        // accepts.
        return Double.parseDouble(gettok());
    }

    /**
     * Takes the rest of the current token's line, after that token; the token after the current
     * one is then read from the following line.
     *
     * @return the rest of the line, null at end of file
     */
    String readLine() {
        if (m_line == null) {
            return null;
        }
        // Example: on the line "Description My table" with "Description" as the current token, the
        // result is " My table", leading space included.
        final String result = m_line.substring(m_position);
        // The current token stays in place; only the scan of this line is cut short, so the next
        // advance reads a new line.
        m_position = m_line.length();
        return result;
    }

    private IOException unexpected(final String expected) {
        final String found = (m_kind == END_OF_FILE) ? "end of file" : "'" + m_text + "'";
        return new IOException("Expected " + expected + " but found " + found);
    }

    /**
     * Skips whitespace, pulling new lines while the current one is exhausted, then classifies the
     * token that starts at m_position.
     */
    private void advance() {
        while (true) {
            if (m_line != null) {
                while ((m_position < m_line.length()) && Character.isWhitespace(m_line.charAt(m_position))) {
                    m_position++;
                }
                if (m_position < m_line.length()) {
                    break;
                }
            }
            m_line = nextLine();
            m_position = 0;
            if (m_line == null) {
                m_kind = END_OF_FILE;
                m_text = null;
                return;
            }
        }
        final int start = m_position;
        final char c = m_line.charAt(start);
        if (c == '"') {
            final int end = m_line.indexOf('"', start + 1);
            m_kind = STRING;
            // An unterminated quote takes the rest of the line as the string.
            m_text = m_line.substring(start + 1, (end < 0) ? m_line.length() : end);
            m_position = (end < 0) ? m_line.length() : end + 1;
        } else if (isWordChar(c) || (((c == '-') || (c == '+')) && (start + 1 < m_line.length())
                && isWordChar(m_line.charAt(start + 1)))) {
            // A sign starts a word only when a word character follows it, so "-5" and "-x" are
            // single tokens, while "- 5" gives "-" as OTHER followed by "5".
            m_position++;
            while ((m_position < m_line.length()) && isWordChar(m_line.charAt(m_position))) {
                m_position++;
            }
            m_text = m_line.substring(start, m_position);
            // Words and numbers share one scan, so "1.2.3", "12abc" and "1e5" are WORD; only text
            // that matches the number pattern becomes NUMBER.
            m_kind = m_text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") ? NUMBER : WORD;
        } else {
            m_position++;
            m_text = String.valueOf(c);
            m_kind = kindOf(c);
        }
    }

    private String nextLine() {
        try {
            String line = m_reader.readLine();
            // A '!' later in a line does not start a comment; there it becomes an OTHER token.
            while ((line != null) && (line.isBlank() || line.trim().startsWith("!"))) {
                line = m_reader.readLine();
            }
            return line;
        } catch (final IOException e) {
            // advance is called from methods with no throws clause, so read errors are wrapped
            // unchecked here.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * '.' counts as a word character, which keeps dotted names and decimals as one token.
     */
    private static boolean isWordChar(final char c) {
        return Character.isLetterOrDigit(c) || (c == '_') || (c == '.');
    }

    private static int kindOf(final char c) {
        switch (c) {
        case '(':
            return OPEN_PARENTHESIS;
        case ')':
            return CLOSE_PARENTHESIS;
        case ',':
            return COMMA;
        case '=':
            return EQUALS;
        case ';':
            return SEMICOLON;
        default:
            return OTHER;
        }
    }
}
