/*
 * Records which columns of a table are indexed, keyed by column name in insertion order, and
 * exposes them only through a read-only view.
 */
package com.zalberio.midev.dp.tab.ind;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The indexed columns of a table, each with the number of its index.
 */
public final class IndexInfo {
    private final Map<String, Integer> m_indexes = new LinkedHashMap<>();

    /**
     * Records that a column is indexed.
     *
     * @param column the column name
     * @param indexNumber the number of its index
     */
    public void add(final String column, final int indexNumber) {
        // Adding a column again replaces its index number but keeps its first position in the
        // order.
        m_indexes.put(column, indexNumber);
    }

    /**
     * @return each indexed column with its index number, in the order they were added
     */
    public Map<String, Integer> getIndexes() {
        return Collections.unmodifiableMap(m_indexes);
    }
}
