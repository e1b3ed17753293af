/*
 * Stores a tree of key and value nodes, such as a TAB file's begin_metadata block, and finds nodes
 * by backslash paths. Lookups use each key's lowercase form, while every node keeps its key as
 * given. Children keep the order in which they were first added. getUnmodifiableMetadata makes a
 * deep frozen copy whose put and setValue throw.
 */
package com.zalberio.midev.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A tree of keyed nodes, each with an optional string value. A path such as
 * {@code \DATALINK\ToolKit} names a node below another, each key matched ignoring case.
 */
public class Metadata {
    private final String m_key;
    private String m_value;
    /**
     * Keyed by lowercase key so lookups ignore case; the LinkedHashMap keeps insertion order, and
     * replacing an existing key keeps its original position.
     */
    private final Map<String, Metadata> m_children = new LinkedHashMap<>();
    /**
     * Set to false only in copies made by getUnmodifiableMetadata.
     */
    private boolean m_modifiable = true;

    /**
     * Creates a root node, which has no key.
     */
    public Metadata() {
        this(null);
    }

    public Metadata(final String key) {
        m_key = key;
    }

    /**
     * Splits a path at each backslash, dropping empty parts.
     *
     * @param key a path such as {@code \A\B}
     * @return its keys, such as {"A", "B"}
     */
    public static String[] tokenizeKey(final String key) {
        final List<String> result = new ArrayList<>();
        // The regex matches one backslash; the path \A\\B splits into "", "A", "", "B", and
        // dropping the empty parts leaves A and B.
        for (final String part : key.split("\\\\")) {
            if (!part.isEmpty()) {
                result.add(part);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Adds a child, in place of any child with the same key ignoring case.
     *
     * @throws UnsupportedOperationException when this node is unmodifiable
     */
    public void put(final Metadata child) {
        checkModifiable();
        // The child's key must not be null, so a root node made by the no-argument constructor
        // cannot be put as a child: toLowerCase throws NullPointerException.
        m_children.put(child.m_key.toLowerCase(Locale.ROOT), child);
    }

    /**
     * @param path a path from this node
     * @return the node at the end of the path, or null when a part of it is missing
     */
    public Metadata get(final String path) {
        Metadata result = this;
        // An empty path, or one of backslashes only, gives no keys, so this node itself is
        // returned; the leading backslash is optional, so Owner\Name and \OWNER\name reach the
        // same node.
        for (final String key : tokenizeKey(path)) {
            result = result.m_children.get(key.toLowerCase(Locale.ROOT));
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * @throws UnsupportedOperationException when this node is unmodifiable
     */
    public void setValue(final String value) {
        checkModifiable();
        m_value = value;
    }

    /**
     * @return the children, in the order they were first put
     */
    public Collection<Metadata> getChildren() {
        // A live read-only view: later puts on a modifiable node show up in it.
        return Collections.unmodifiableCollection(m_children.values());
    }

    /**
     * @return a copy of this tree that refuses changes at every depth
     */
    public Metadata getUnmodifiableMetadata() {
        final Metadata copy = new Metadata(m_key);
        copy.m_value = m_value;
        // Copies the lowercase keys straight into the map, bypassing put and its check, and
        // recurses so that every descendant is frozen as well.
        for (final Map.Entry<String, Metadata> child : m_children.entrySet()) {
            copy.m_children.put(child.getKey(), child.getValue().getUnmodifiableMetadata());
        }
        // Set only after the children are filled; after that, setValue or put on the copy or on
        // any node below it throws UnsupportedOperationException.
        copy.m_modifiable = false;
        return copy;
    }

    private void checkModifiable() {
        if (!m_modifiable) {
            throw new UnsupportedOperationException("This metadata cannot be changed");
        }
    }
}
