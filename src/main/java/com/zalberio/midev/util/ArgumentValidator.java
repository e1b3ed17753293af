/*
 * Static argument checks that fail fast with an IllegalArgumentException naming the argument.
 */
package com.zalberio.midev.util;

/**
 * Checks on method arguments.
 */
public final class ArgumentValidator {

    private ArgumentValidator() {
        // nothing to do
    }

    /**
     * @param name the argument's name, given in the message
     * @param value the argument
     * @throws IllegalArgumentException when the value is null
     */
    public static void assertNotNullReference(final String name, final Object value) {
        // The message is the name plus " must not be null", for example "columnInfo must not be
        // null", which TABFileTest matches exactly.
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
