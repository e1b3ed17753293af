/*
 * Wraps a stream and copies every byte read from it into a growing buffer, so that rewind can
 * replay those bytes from the start. Reads serve kept bytes while the position is behind the
 * count; once the position catches up, they read the underlying stream and append what they get.
 */
package com.zalberio.midev.dp.tab.tab;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An input stream that keeps every byte read through it, so that {@link #rewind()} replays the
 * stream from its first byte; once the kept bytes are replayed, reading goes on with the
 * underlying stream.
 */
final class RewindableInputStream extends InputStream {
    private final InputStream m_in;
    /**
     * Kept bytes are never dropped, so memory grows with everything read through this stream.
     */
    private byte[] m_buffer;
    private int m_count;
    private int m_position;

    /**
     * @param in the underlying stream
     * @param size the first capacity of the buffer of kept bytes; it grows as needed
     */
    RewindableInputStream(final InputStream in, final int size) {
        m_in = in;
        m_buffer = new byte[size];
    }

    /**
     * Starts reading again from the first byte of the stream.
     */
    void rewind() {
        m_position = 0;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // A replaying read returns at most the kept bytes left, even when len is larger, and never
        // mixes them with fresh bytes in the same call.
        if (m_position < m_count) {
            final int n = Math.min(len, m_count - m_position);
            System.arraycopy(m_buffer, m_position, b, off, n);
            m_position += n;
            return n;
        }
        final int n = m_in.read(b, off, len);
        if (n > 0) {
            if (m_count + n > m_buffer.length) {
                // Grows to double the size or to exactly what is needed, whichever is larger; for
                // example, a full buffer of 16 plus 40 new bytes gives max(32, 56) = 56.
                m_buffer = Arrays.copyOf(m_buffer, Math.max(2 * m_buffer.length, m_count + n));
            }
            System.arraycopy(b, off, m_buffer, m_count, n);
            m_count += n;
            // Fresh bytes are consumed as they are kept, so the position stays equal to the count.
            m_position = m_count;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        m_in.close();
    }
}
