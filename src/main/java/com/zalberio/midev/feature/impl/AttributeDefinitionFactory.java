/*
 * Builds column definitions with one static method per value type. Each method fixes the Java
 * class and passes the name and the three flags through unchanged. Only the string and decimal
 * methods take a width, and only the decimal method takes decimals; the others pass 0 for both.
 * The results are AttributeDefinition instances, which code outside this package cannot construct
 * directly.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * Creates column definitions, one method a column type.
 */
public final class AttributeDefinitionFactory {

    /**
     * No instances: every method is static.
     */
    private AttributeDefinitionFactory() {
        // nothing to do
    }

    /**
     * A character column of String values.
     */
    public static IAttributeDefinition createStringAttributeDefinition(final String name, final int width,
            final boolean nullable, final boolean readOnly, final boolean queryable) {
        // Decimals is always 0; a TAB field written Char (20) reads as this type with width 20.
        return new AttributeDefinition(name, String.class, width, 0, nullable, readOnly, queryable);
    }

    /**
     * A decimal column of BigDecimal values.
     */
    public static IAttributeDefinition createDBaseDecimalAttributeDefinition(final String name, final int width,
            final int decimals, final boolean nullable, final boolean readOnly, final boolean queryable) {
        // A TAB field written Decimal (8, 2) yields width 8 and decimals 2.
        return new AttributeDefinition(name, BigDecimal.class, width, decimals, nullable, readOnly, queryable);
    }

    /**
     * A integer column of Integer values.
     */
    public static IAttributeDefinition createIntegerAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB Integer field reads as this type.
        return new AttributeDefinition(name, Integer.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A short integer column of Short values.
     */
    public static IAttributeDefinition createShortAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB SmallInt field reads as this type.
        return new AttributeDefinition(name, Short.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A floating point column of Double values.
     */
    public static IAttributeDefinition createDoubleAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB Float field reads as this type.
        return new AttributeDefinition(name, Double.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A date column of LocalDate values.
     */
    public static IAttributeDefinition createDateAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB Date field reads as this type.
        return new AttributeDefinition(name, LocalDate.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A logical column of Boolean values.
     */
    public static IAttributeDefinition createBooleanAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB Logical field reads as this type.
        return new AttributeDefinition(name, Boolean.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A time column of LocalTime values.
     */
    public static IAttributeDefinition createTimeAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB Time field reads as this type.
        return new AttributeDefinition(name, LocalTime.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A date and time column of LocalDateTime values.
     */
    public static IAttributeDefinition createDateTimeAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB DateTime field reads as this type.
        return new AttributeDefinition(name, LocalDateTime.class, 0, 0, nullable, readOnly, queryable);
    }

    /**
     * A long integer column of Long values.
     */
    public static IAttributeDefinition createLongAttributeDefinition(final String name, final boolean nullable,
            final boolean readOnly, final boolean queryable) {
        // Width and decimals are 0; a TAB LargeInt field reads as this type.
        return new AttributeDefinition(name, Long.class, 0, 0, nullable, readOnly, queryable);
    }
}
