/*
 * Read-only description of one table column: its name, the Java class of its values, its width and
 * decimals, and three flags.
 */
package com.zalberio.midev.feature;

/**
 * The definition of one column of a table.
 */
public interface IAttributeDefinition {

    String getName();

    /**
     * @return the Java type of the column's values
     */
    Class<?> getType();

    /**
     * @return the width in characters, 0 when the type has none
     */
    int getWidth();

    /**
     * @return the number of decimals, 0 when the type has none
     */
    int getDecimals();

    /**
     * In the reader tests a NATIVEX table's Integer64 column reads as nullable and a NATIVE one's
     * does not.
     */
    boolean isNullable();

    boolean isReadOnly();

    boolean isQueryable();
}
