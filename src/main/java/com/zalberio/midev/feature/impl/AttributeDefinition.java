/*
 * Immutable value behind every column definition the factory returns; each getter returns a field
 * set once in the constructor.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;

/**
 * A column definition, made by {@link AttributeDefinitionFactory}.
 */
final class AttributeDefinition implements IAttributeDefinition {
    private final String m_name;
    private final Class<?> m_type;
    /**
     * 20 for a Char (20) column and 8 for a Decimal (8, 2) one; 0 for the types the factory gives
     * no width.
     */
    private final int m_width;
    private final int m_decimals;
    private final boolean m_nullable;
    private final boolean m_readOnly;
    private final boolean m_queryable;

    /**
     * Package-private, so code outside this package cannot call it and goes through
     * AttributeDefinitionFactory instead.
     */
    AttributeDefinition(final String name, final Class<?> type, final int width, final int decimals,
            final boolean nullable, final boolean readOnly, final boolean queryable) {
        m_name = name;
        m_type = type;
        m_width = width;
        m_decimals = decimals;
        m_nullable = nullable;
        m_readOnly = readOnly;
        m_queryable = queryable;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public Class<?> getType() {
        return m_type;
    }

    @Override
    public int getWidth() {
        return m_width;
    }

    @Override
    public int getDecimals() {
        return m_decimals;
    }

    @Override
    public boolean isNullable() {
        return m_nullable;
    }

    @Override
    public boolean isReadOnly() {
        return m_readOnly;
    }

    @Override
    public boolean isQueryable() {
        return m_queryable;
    }
}
