/*
 * Checks that RewindableInputStream replays every byte read so far after rewind, then continues
 * from the wrapped stream, and that it can rewind more than once.
 */
package com.zalberio.midev.dp.tab.tab;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class RewindableInputStreamTest {

    @Test
    void rewindReplaysEverythingReadThenGoesOn() throws IOException {
        final byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 601 bytes are read before the first rewind, far more than the 16 given to the
        // constructor, and all of them must still be replayed.
        final RewindableInputStream stream = new RewindableInputStream(new ByteArrayInputStream(data), 16);
        assertEquals(0, stream.read());
        assertEquals(600, stream.readNBytes(600).length);
        stream.rewind();
        // readAllBytes after the rewind returns the 601 replayed bytes followed by the 399 unread
        // ones, which equals the whole array.
        assertArrayEquals(data, stream.readAllBytes());
        // A second rewind, made after end of stream, starts again at byte 0.
        stream.rewind();
        assertEquals(0, stream.read());
        assertEquals(1, stream.read());
    }
}
