/*
 * Checks that CharSet.getCharSet finds its constants by name ignoring case, that each constant's
 * Java IO encoding name resolves to the matching java.nio Charset, and that an unknown name fails.
 */
package com.zalberio.midev.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

class CharSetTest {

    @Test
    void namesMatchIgnoringCaseAndGiveJavaEncodings() {
        assertSame(CharSet.windowsLatin1, CharSet.getCharSet("WINDOWSLATIN1"));
        assertSame(CharSet.UTF_8, CharSet.getCharSet("utf-8"));
        assertEquals(Charset.forName("windows-874"),
                Charset.forName(CharSet.getCharSet("WindowsThai").getJavaIOEncoding()));
        assertEquals(Charset.forName("IBM850"), Charset.forName(CharSet.getCharSet("CodePage850").getJavaIOEncoding()));
        // An unknown name raises IllegalArgumentException, and the message includes the rejected
        // input.
        assertEquals("Unknown character set: Klingon",
                assertThrows(IllegalArgumentException.class, () -> CharSet.getCharSet("Klingon")).getMessage());
    }
}
