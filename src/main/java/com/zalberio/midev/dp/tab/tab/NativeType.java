/*
 * Enumerates the table kinds a TAB header may declare; the constants carry no fields, so their
 * names are their only data.
 */
package com.zalberio.midev.dp.tab.tab;

/**
 * The kind of table a TAB file describes. TABReader compares the file's type word with
 * {@link #toString()}, ignoring case, so each constant keeps its name as its text.
 */
public enum NativeType {
    SIMPLE,
    RASTER,
    GRID,
    SEAMED,
    VIEW,
    SHAPEFILE,
    FDO,
    GPKG,
    LINKED,
    LINKEDX,
    ODBC
}
