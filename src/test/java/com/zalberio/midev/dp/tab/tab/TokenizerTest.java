/*
 * Drives Tokenizer over small in-memory inputs: looktok tests the next token without consuming it,
 * while gettok and the match methods consume it. The tests cover splitting and case-insensitive
 * matching, mismatch messages, and how readLine shares the underlying BufferedReader with token
 * reading.
 */
package com.zalberio.midev.dp.tab.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TokenizerTest {

    @Test
    void splitsWordsStringsNumbersAndPunctuation() throws IOException {
        // The leading '!table' line and the blank line yield no tokens, since the first token seen
        // is Cities.ID.
        final Tokenizer tokenizer = new Tokenizer(new BufferedReader(new StringReader(
                "!table\n\n  Cities.ID Char(-1.5, \"a b\");= #")));
        // looktok matches ignoring case, yet matchstring returns the text as written.
        assertTrue(tokenizer.looktok("cities.id"));
        assertEquals("Cities.ID", tokenizer.matchstring());
        tokenizer.matchtok("CHAR");
        tokenizer.matchtok(Tokenizer.OPEN_PARENTHESIS);
        assertEquals(-1.5, tokenizer.matchnum());
        tokenizer.matchtok(Tokenizer.COMMA);
        // The quoted text becomes one STRING token, with its quotes removed and its inner space
        // kept.
        assertTrue(tokenizer.looktok(Tokenizer.STRING));
        assertEquals("a b", tokenizer.matchstring());
        tokenizer.matchtok(Tokenizer.CLOSE_PARENTHESIS);
        tokenizer.matchtok(Tokenizer.SEMICOLON);
        tokenizer.matchtok(Tokenizer.EQUALS);
        assertEquals("#", tokenizer.gettok());
        assertTrue(tokenizer.looktok(Tokenizer.END_OF_FILE));
    }

    @Test
    void mismatchesSayWhatWasExpectedAndFound() {
        final Tokenizer tokenizer = new Tokenizer(new BufferedReader(new StringReader("12 (")));
        assertEquals("Expected 'Fields' but found '12'",
                assertThrows(IOException.class, () -> tokenizer.matchtok("Fields")).getMessage());
        // Mismatches raise a checked IOException, except matchstring, which throws
        // UncheckedIOException.
        assertThrows(UncheckedIOException.class, tokenizer::matchstring);
        tokenizer.gettok();
        assertThrows(IOException.class, tokenizer::matchnum);
        tokenizer.gettok();
        // At end of input the message gives the expected kind as a number.
        assertEquals("Expected a token of kind 11 but found end of file",
                assertThrows(IOException.class, () -> tokenizer.matchtok(Tokenizer.CLOSE_PARENTHESIS)).getMessage());
    }

    @Test
    void readLineTakesTheRestOfTheLineAndLeavesTheReaderPastTheTokenLine() throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                "Description = a \"b\" c\nNext\nbegin_metadata\nraw line\n".getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8));
        final Tokenizer tokenizer = new Tokenizer(reader);
        tokenizer.gettok();
        // The text returned starts after the '=' and keeps its leading space and quotes, and one
        // more gettok is spent before 'Next' is returned.
        assertEquals(" a \"b\" c", tokenizer.readLine());
        tokenizer.gettok();
        assertEquals("Next", tokenizer.gettok());
        assertTrue(tokenizer.looktok("BEGIN_METADATA"));
        // After looktok sees BEGIN_METADATA, the shared reader is already past that line, so the
        // lines after it can be read raw.
        assertEquals("raw line", reader.readLine());
        tokenizer.gettok();
        assertNull(tokenizer.readLine());
    }
}
