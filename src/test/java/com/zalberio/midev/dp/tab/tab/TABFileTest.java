/*
 * Tests the TABFile factory methods: each one yields its table type, and each rejects a null
 * required argument with the message ArgumentValidator builds.
 */
package com.zalberio.midev.dp.tab.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.RasterStyle;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TABFileTest {
    private static final CharSet LATIN1 = CharSet.windowsLatin1;
    private static final CharSet UTF8 = CharSet.UTF_8;
    private static final IAttributeDefinition[] COLUMNS = {
        AttributeDefinitionFactory.createIntegerAttributeDefinition("Id", false, false, true)};

    /**
     * The last argument decides between GRID and RASTER in createRasterTable; only the file name,
     * a default RasterStyle and that flag are set.
     */
    private static RasterInfo raster(final boolean grid) {
        return new RasterInfo("a.tif", null, null, new RasterStyle(), grid);
    }

    @Test
    void eachFactoryMakesItsTableType() {
        final Metadata metadata = new Metadata();
        assertEquals(NativeType.SIMPLE, TABFile.createSimpleTable(LATIN1, null, null, COLUMNS, null,
                DBType.DBF, UTF8, Locale.ROOT).getTabType());
        assertEquals(NativeType.SEAMED, TABFile.createSeamlessRasterTable(LATIN1, null, null, COLUMNS, null,
                null, UTF8, Locale.ROOT).getTabType());
        assertEquals(NativeType.SHAPEFILE, TABFile.createShapeTable(LATIN1, null, null, COLUMNS, DBType.DBF,
                UTF8, Locale.ROOT).getTabType());
        assertEquals(NativeType.RASTER, TABFile.createRasterTable(LATIN1, null, null, raster(false)).getTabType());
        assertEquals(NativeType.GRID, TABFile.createRasterTable(LATIN1, null, null, raster(true)).getTabType());
        final ViewInfo view = new ViewInfo("V", "A", "B", List.of("X"), "X");
        assertEquals(NativeType.VIEW, TABFile.createViewTable(LATIN1, null, null, view).getTabType());
        assertEquals(NativeType.FDO, TABFile.createFdoTable(LATIN1, metadata, null).getTabType());
        assertEquals(NativeType.GPKG, TABFile.createGeoPackageTable(LATIN1, metadata, null).getTabType());
        // An empty table has no type, and the charset it is given also serves as its data charset.
        final TABFile empty = TABFile.createEmptyTable(LATIN1, metadata, "d");
        assertNull(empty.getTabType());
        assertSame(LATIN1, empty.getDataCharSet());
    }

    @Test
    void factoriesRejectMissingArgumentsByName() {
        final Metadata metadata = new Metadata();
        assertRejects("charSet", () -> TABFile.createSimpleTable(null, null, null, COLUMNS, null, DBType.DBF, UTF8, null));
        assertRejects("dataCharSet", () -> TABFile.createSimpleTable(LATIN1, null, null, COLUMNS, null, DBType.DBF, null, null));
        assertRejects("columnInfo", () -> TABFile.createSeamlessRasterTable(LATIN1, null, null, null, null, null, UTF8, null));
        assertRejects("dbType", () -> TABFile.createShapeTable(LATIN1, null, null, COLUMNS, null, UTF8, null));
        assertRejects("rasterInfo", () -> TABFile.createRasterTable(LATIN1, null, null, null));
        assertRejects("viewInfo", () -> TABFile.createViewTable(LATIN1, null, null, null));
        assertRejects("metadata", () -> TABFile.createFdoTable(LATIN1, null, null));
        assertRejects("metadata", () -> TABFile.createGeoPackageTable(LATIN1, null, null));
        assertRejects("metadata", () -> TABFile.createEmptyTable(LATIN1, null, null));
        assertRejects("charSet", () -> TABFile.createEmptyTable(null, metadata, null));
    }

    private static void assertRejects(final String argument, final Executable call) {
        // The message must match exactly, so renaming an argument or changing the text in
        // ArgumentValidator breaks these tests.
        assertEquals(argument + " must not be null",
                assertThrows(IllegalArgumentException.class, call).getMessage());
    }
}
