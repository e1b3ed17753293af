/*
 * Tests the Metadata tree: children are reached by backslash-separated paths matched ignoring
 * case, and an unmodifiable copy is a snapshot that rejects every change.
 */
package com.zalberio.midev.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MetadataTest {

    @Test
    void pathsSplitAtBackslashesAndMatchIgnoringCase() {
        // Empty segments from leading, trailing or doubled backslashes are dropped, and each
        // segment keeps its case.
        assertArrayEquals(new String[] {"DATALINK", "ToolKit"}, Metadata.tokenizeKey("\\DATALINK\\\\ToolKit\\"));
        final Metadata root = new Metadata();
        final Metadata link = new Metadata("DataLink");
        root.put(link);
        final Metadata toolkit = new Metadata("ToolKit");
        link.put(toolkit);
        assertSame(toolkit, root.get("\\DATALINK\\toolkit"));
        // An empty path resolves to the node itself, and a path through a missing node gives null
        // instead of throwing.
        assertSame(root, root.get(""));
        assertNull(root.get("DataLink\\Missing\\ToolKit"));
        // Putting a child whose name differs only in case replaces the existing child rather than
        // adding a second one.
        final Metadata replacement = new Metadata("TOOLKIT");
        link.put(replacement);
        assertSame(replacement, root.get("DataLink\\ToolKit"));
        assertEquals(1, link.getChildren().size());
    }

    @Test
    void unmodifiableCopyRefusesChangesAtEveryDepth() {
        final Metadata root = new Metadata();
        final Metadata child = new Metadata("A");
        child.setValue("1");
        root.put(child);
        final Metadata copy = root.getUnmodifiableMetadata();
        // Changing the original after the copy is made does not reach the copy.
        child.setValue("2");
        assertEquals("1", copy.get("A").getValue());
        assertThrows(UnsupportedOperationException.class, () -> copy.put(new Metadata("B")));
        assertThrows(UnsupportedOperationException.class, () -> copy.get("A").setValue("3"));
        assertThrows(UnsupportedOperationException.class, () -> copy.get("A").put(new Metadata("C")));
    }
}
