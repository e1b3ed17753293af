/*
 * Command-line example that reads the TAB file named by the first argument and prints its header
 * to standard output. It prints the table and database type, the character sets and the
 * description, then the columns, indexes, view and raster details when present, and finally the
 * metadata tree. The input stream is closed as soon as TABReader.read returns, so everything
 * printed afterwards comes from the parsed TABFile in memory.
 */
package com.zalberio.midev.dp.tab.example;

import com.zalberio.midev.dp.tab.tab.RasterInfo;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.dp.tab.tab.TABReader;
import com.zalberio.midev.dp.tab.tab.ViewInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.IRasterStyle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Example: reads the TAB file named on the command line and prints what it holds.
 */
public final class PrintTABFile {

    private PrintTABFile() {
        // nothing to do
    }

    public static void main(final String[] args) throws IOException {
        final TABFile tab;
        // With no argument, args[0] throws ArrayIndexOutOfBoundsException before any file is
        // opened.
        try (InputStream in = new FileInputStream(args[0])) {
            tab = TABReader.read(in);
        }
        System.out.println("Type: " + tab.getTabType() + ", DB type: " + tab.getDbType());
        System.out.println("Charset: " + tab.getCharSet() + ", data charset: " + tab.getDataCharSet()
                + ", data locale: " + tab.getDataLocale());
        System.out.println("Description: " + tab.getDescription());
        // Column, index, view and raster information may each be null, so each is tested before it
        // is printed.
        if (tab.getColumnInfo() != null) {
            for (final IAttributeDefinition column : tab.getColumnInfo()) {
                System.out.println("Column " + column.getName() + ": " + column.getType().getSimpleName()
                        + " width " + column.getWidth() + " decimals " + column.getDecimals()
                        + (column.isNullable() ? ", nullable" : ""));
            }
        }
        if (tab.getIndexInfo() != null) {
            System.out.println("Indexes: " + tab.getIndexInfo().getIndexes());
        }
        final ViewInfo view = tab.getViewInfo();
        if (view != null) {
            System.out.println("View " + view.getName() + " of " + view.getFirstTableName() + " and "
                    + view.getSecondTableName() + ": " + view.getColumns() + " joined on "
                    + view.getJoinColumn());
        }
        final RasterInfo raster = tab.getRasterInfo();
        if (raster != null) {
            System.out.println("Raster file: " + raster.getFile());
            System.out.println("Coordinate system: " + raster.getCoordSys().getName());
            // Map points and raster points are paired by index, and the loop runs over the map
            // points, so the raster list needs at least as many entries.
            for (int i = 0; i < raster.getRegistration().getMapPoints().size(); i++) {
                System.out.println("Map " + raster.getRegistration().getMapPoints().get(i) + " at pixel "
                        + raster.getRegistration().getRasterPoints().get(i));
            }
            final IRasterStyle style = raster.getStyle();
            System.out.println("Brightness " + style.getBrightness() + ", contrast " + style.getContrast()
                    + ", grayscale " + style.isRenderGrayscale() + ", transparent colour "
                    + (style.isTransparentColorEnabled() ? style.getTransparentColor() : "none")
                    + ", opacity " + style.getOpacity());
        }
        // The root node itself is not printed; its children start with an empty path.
        printMetadata(tab.getMetadata(), "");
    }

    /**
     * Walks the tree depth first and prints each node before its children, joining keys with
     * backslashes, so a child b of a top-level key a prints as \a\b.
     */
    private static void printMetadata(final Metadata node, final String path) {
        for (final Metadata child : node.getChildren()) {
            final String childPath = path + "\\" + child.getKey();
            System.out.println("Metadata " + childPath + (child.getValue() == null ? "" : " = " + child.getValue()));
            printMetadata(child, childPath);
        }
    }
}
