/*
 * Signals, as an IOException, that a TAB file's table type has no reader, with the type word
 * carried in the message.
 */
package com.zalberio.midev.dp.tab.tab;

import java.io.IOException;

/**
 * Thrown when a TAB file names a table type that cannot be read.
 */
public class UnsupportedFormatException extends IOException {
    private static final long serialVersionUID = 1L;

    public UnsupportedFormatException(final String type) {
        // For a type word WMS the message reads "Unsupported table type: WMS".
        super("Unsupported table type: " + type);
    }
}
