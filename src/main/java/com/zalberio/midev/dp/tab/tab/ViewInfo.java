/*
 * Holds, as an immutable value, what a TAB file's Create View statement describes: the view name,
 * the two tables of the From clause, the Select columns and the column they share.
 */
package com.zalberio.midev.dp.tab.tab;

import java.util.List;

/**
 * A join view of two tables: its name, the two joined tables, the selected columns and the column
 * they are joined on.
 */
public final class ViewInfo {
    private final String m_name;
    private final String m_firstTableName;
    private final String m_secondTableName;
    private final List<String> m_columns;
    private final String m_joinColumn;

    /**
     * @param name the view name
     * @param firstTableName the first table of the join
     * @param secondTableName the second table of the join
     * @param columns the selected columns, in their order in the Select clause
     * @param joinColumn the column the tables are joined on
     */
    public ViewInfo(final String name, final String firstTableName, final String secondTableName,
            final List<String> columns, final String joinColumn) {
        m_name = name;
        m_firstTableName = firstTableName;
        m_secondTableName = secondTableName;
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // reach the view; it throws NullPointerException on a null list or a null element.
        m_columns = List.copyOf(columns);
        m_joinColumn = joinColumn;
    }

    public String getName() {
        return m_name;
    }

    /**
     * For From States, Cities the reader gives States here and Cities as the second table.
     */
    public String getFirstTableName() {
        return m_firstTableName;
    }

    public String getSecondTableName() {
        return m_secondTableName;
    }

    /**
     * Returns the unmodifiable copy, so a caller that tries to change it gets
     * UnsupportedOperationException.
     */
    public List<String> getColumns() {
        return m_columns;
    }

    /**
     * The column name without its table prefix: Where Cities.State = States.State gives State.
     */
    public String getJoinColumn() {
        return m_joinColumn;
    }
}
