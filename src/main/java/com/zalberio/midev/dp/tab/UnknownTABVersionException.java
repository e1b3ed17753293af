/*
 * Signals an unreadable TAB version as an IOException whose message carries the version number
 * found.
 */
package com.zalberio.midev.dp.tab;

import java.io.IOException;

/**
 * Thrown when a TAB file's version is newer than the versions that can be read.
 */
public class UnknownTABVersionException extends IOException {
    private static final long serialVersionUID = 1L;

    public UnknownTABVersionException(final int version) {
        super("Unknown TAB version: " + version);
    }
}
