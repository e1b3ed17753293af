/*
 * Feeds hand-written TAB text through TABReader and checks the TABFile it returns. The tests cover
 * native column types, flags, indexes and metadata, and how the Type word sets the DB type and
 * nullability. They also cover views, GeoPackage and FDO tables, raster registration and style,
 * charset handling, and rejection by version and by type. The read helper encodes as ISO-8859-1,
 * so test strings stay within Latin-1 except where a test encodes its own bytes.
 */
package com.zalberio.midev.dp.tab.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.dp.tab.UnknownTABVersionException;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.style.IRasterStyle;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TABReaderTest {
    /**
     * A shared header, version 300 with the WindowsLatin1 charset, that ends at Definition Table
     * so each test appends its table body.
     */
    private static final String HEAD = "!table\n!version 300\n!charset WindowsLatin1\n\nDefinition Table\n";

    private static TABFile read(final String text) throws IOException {
        return TABReader.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void readsNativeTableWithEveryColumnTypeIndexesAndMetadata() throws IOException {
        final TABFile tab = read(HEAD + "  Description \"Roads\"\n"
                + "  Type NATIVE Charset \"WindowsLatin2\" Locale \"de\"\n  Fields 10\n"
                + "    Name Char (20) Index 1 ;\n    Price Decimal (8, 2) ;\n    Id Integer Index 2 ;\n"
                + "    Lanes SmallInt ;\n    Ratio Float ;\n    Opened Date ;\n    Paved Logical ;\n"
                + "    Closes Time ;\n    Checked DateTime ;\n    Big LargeInt ;\n"
                + "begin_metadata\n\"\\Owner\\Name\" = \"City\"\n\"\\Owner\\Phone\" =\n\"555\"\nend_metadata\n");

        assertEquals(NativeType.SIMPLE, tab.getTabType());
        assertEquals(DBType.NATIVE, tab.getDbType());
        assertEquals("Roads", tab.getDescription());
        assertEquals(CharSet.getCharSet("WindowsLatin2"), tab.getDataCharSet());
        // Charset and Locale on the Type line set the data charset and locale, separately from the
        // header charset.
        assertEquals(new Locale("de"), tab.getDataLocale());
        final List<Class<?>> types = new ArrayList<>();
        for (final IAttributeDefinition column : tab.getColumnInfo()) {
            types.add(column.getType());
        }
        assertEquals(List.of(String.class, BigDecimal.class, Integer.class, Short.class, Double.class,
                LocalDate.class, Boolean.class, LocalTime.class, LocalDateTime.class, Long.class), types);
        final IAttributeDefinition[] columns = tab.getColumnInfo();
        // Char (20) gives width 20, and Decimal (8, 2) gives width 8 with 2 decimals.
        assertEquals(20, columns[0].getWidth());
        assertEquals(8, columns[1].getWidth());
        assertEquals(2, columns[1].getDecimals());
        // Under NATIVE the test expects the Char column not nullable and the Date column nullable.
        assertFalse(columns[0].isNullable());
        assertTrue(columns[5].isNullable());
        // Index n after a field records that field's name under the number n.
        assertEquals(Map.of("Name", 1, "Id", 2), tab.getIndexInfo().getIndexes());
        // Paths match without the leading backslash and in any case.
        assertEquals("City", tab.getMetadata().get("Owner\\Name").getValue());
        assertEquals("555", tab.getMetadata().get("\\OWNER\\phone").getValue());
        assertEquals(2, tab.getMetadata().get("Owner").getChildren().size());
    }

    @Test
    void typeWordPicksTheDbTypeAndDefaultNullability() throws IOException {
        // LINKED folds into NATIVE and LinkedX into NATIVEX, so the type words match in any case.
        final Map<String, DBType> expected = Map.of("NATIVE", DBType.NATIVE, "LINKED", DBType.NATIVE,
                "NATIVEX", DBType.NATIVEX, "LinkedX", DBType.NATIVEX, "DBF", DBType.DBF);
        for (final Map.Entry<String, DBType> entry : expected.entrySet()) {
            final TABFile tab = read(HEAD + "  Type " + entry.getKey() + "\n  Fields 1\n    Id Integer64\n");
            assertEquals(entry.getValue(), tab.getDbType(), entry.getKey());
            // The Integer64 column is nullable only under NATIVEX.
            assertEquals(entry.getValue() == DBType.NATIVEX, tab.getColumnInfo()[0].isNullable());
            // With no Charset on the Type line, the data charset falls back to the header's
            // WindowsLatin1.
            assertEquals(CharSet.windowsLatin1, tab.getDataCharSet());
        }
    }

    @Test
    void rawDescriptionKeepsItsQuotes() throws IOException {
        // With =, the rest of the line is the description: trailing spaces are cut and inner
        // quotes kept.
        final TABFile tab = read(HEAD + "  Description = The \"old\" roads  \n  Type NATIVE\n  Fields 0\n");
        assertEquals("The \"old\" roads", tab.getDescription());
        assertEquals(0, tab.getColumnInfo().length);
    }

    @Test
    void headerWithoutTypeIsNativeOnlyBeforeVersion300() throws IOException {
        // With no Type line, version 100 reads as a simple native table and version 300 is refused
        // with an IOException.
        final String body = "\nDefinition Table\n  Fields 1\n    Id Integer\n";
        final TABFile tab = read("!table\n!version 100\n" + body);
        assertEquals(NativeType.SIMPLE, tab.getTabType());
        assertEquals(DBType.NATIVE, tab.getDbType());
        assertThrows(IOException.class, () -> read("!table\n!version 300\n" + body));
    }

    @Test
    void seamlessMetadataMakesASeamedTable() throws IOException {
        // IsSeamless set to true in the metadata makes the table read as SEAMED despite its NATIVE
        // type.
        final TABFile tab = read(HEAD + "  Type NATIVE\n  Fields 1\n    Table Char (100) ;\n"
                + "begin_metadata\n\"\\IsSeamless\" = \"true\"\nend_metadata\n");
        assertEquals(NativeType.SEAMED, tab.getTabType());
    }

    @Test
    void readsJoinView() throws IOException {
        // The Open lines list Cities first, but States comes back as the first table, matching the
        // From order.
        final TABFile tab = read("!table\n!version 300\n\nOpen Table \"Cities\" Hide\n"
                + "Open Table \"States\" As S Hide\n\nCreate View CityStates As\nSelect Name, Population, Region\n"
                + "From States, Cities\nWhere Cities.State = States.State\n"
                + "\nbegin_metadata\n\"\\Author\" = \"Me\"\nend_metadata\n");
        assertEquals(NativeType.VIEW, tab.getTabType());
        final ViewInfo view = tab.getViewInfo();
        assertEquals("CityStates", view.getName());
        assertEquals("States", view.getFirstTableName());
        assertEquals("Cities", view.getSecondTableName());
        assertEquals(List.of("Name", "Population", "Region"), view.getColumns());
        // The join column is the name after the table prefix in the Where clause.
        assertEquals("State", view.getJoinColumn());
        assertEquals("Me", tab.getMetadata().get("Author").getValue());
    }

    @Test
    void readsGeoPackageAndFdoTables() throws IOException {
        final TABFile gpkg = read(HEAD + "  Type GPKG\nbegin_metadata\n\"\\GPKG\\Table\" = \"roads\"\nend_metadata\n");
        assertEquals(NativeType.GPKG, gpkg.getTabType());
        assertEquals("roads", gpkg.getMetadata().get("GPKG\\Table").getValue());

        // An ODBC type reads as FDO here with DATALINK\ToolKit set to FDO; with ORA, the last test
        // expects it rejected.
        final TABFile fdo = read(HEAD + "  Type ODBC\nbegin_metadata\n\"\\DATALINK\\ToolKit\" = \"FDO\"\nend_metadata\n");
        assertEquals(NativeType.FDO, fdo.getTabType());
    }

    @Test
    void readsRasterRegistrationAndStyle() throws IOException {
        // Each control point line gives a map position and then a raster position; a Label may
        // follow, and a comma ends every point but the last.
        final TABFile tab = read(HEAD + "  File \"town.tif\"\n  Type \"RASTER\"\n"
                + "  (-73.5,40.2) (0,0) Label \"Corner\",\n  (-73.4,40.1) (100,100)\n"
                + "  CoordSys Earth Projection 1, 104\n  Units \"degree\"\n"
                + "  RasterStyle 1 70\n  RasterStyle 2 40\n  RasterStyle 3 1\n  RasterStyle 4 1\n"
                + "  RasterStyle 7 255\n  RasterStyle 8 51\n");
        assertEquals(NativeType.RASTER, tab.getTabType());
        final RasterInfo raster = tab.getRasterInfo();
        assertEquals("town.tif", raster.getFile());
        final DirectPosition map = raster.getRegistration().getMapPoints().get(0);
        assertEquals(-73.5, map.getX());
        assertEquals(40.2, map.getY());
        assertEquals(100.0, raster.getRegistration().getRasterPoints().get(1).getX());
        // Earth Projection 1, 104 reads as a geographic system with no projection.
        assertNull(((GeographicCoordSys) raster.getCoordSys()).getProjection());
        final IRasterStyle style = raster.getStyle();
        assertEquals(70, style.getBrightness());
        assertEquals(40, style.getContrast());
        assertTrue(style.isRenderGrayscale());
        assertTrue(style.isTransparentColorEnabled());
        assertEquals(Color.RED, style.getTransparentColor());
        assertEquals(0.2, style.getOpacity(), 1e-9);
    }

    @Test
    void gridComesFromTheFileNameOrTheTypeStyle() throws IOException {
        final String points = "  (0,0) (0,0),\n  (1,1) (10,10)\n  CoordSys NonEarth Units \"m\"\n";
        // The .grd file name alone makes the table GRID.
        assertEquals(NativeType.GRID, read(HEAD + "  File \"dem.grd\"\n  Type RASTER\n" + points).getTabType());
        // RasterStyle 6 1 makes a .tif table GRID; brightness stays at RasterStyle's starting 50
        // because no style 1 line sets it.
        final TABFile typed = read(HEAD + "  File \"dem.tif\"\n  Type RASTER\n" + points + "  RasterStyle 6 1\n");
        assertEquals(NativeType.GRID, typed.getTabType());
        assertEquals(50, typed.getRasterInfo().getStyle().getBrightness());
    }

    @Test
    void degreeUnitsConvertMapPointsIntoTheProjectedSystem() throws IOException {
        // The map points are in degrees while the CoordSys is projected, so the reader transforms
        // them; (9,48) lands where CoordSysFactoryTest puts it.
        final TABFile tab = read(HEAD + "  File \"x.tif\"\n  Type RASTER\n  (9,48) (0,0),\n  (10,48) (10,0)\n"
                + "  CoordSys Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0\n  Units \"degree\"\n");
        final DirectPosition point = tab.getRasterInfo().getRegistration().getMapPoints().get(0);
        assertEquals(500000, point.getX(), 0.01);
        assertEquals(5316300.2, point.getY(), 0.1);
    }

    @Test
    void charsetLineRereadsTheHeaderAndUtf8ByteOrderMarkWins() throws IOException {
        // The header names WindowsCyrillic and the bytes are Cp1251, so the description decodes
        // correctly only if the reader rereads the header with that charset.
        final String cyrillic = "!table\n!version 300\n!charset WindowsCyrillic\n\nDefinition Table\n"
                + "  Description \"\u0414\u043e\u0440\u043e\u0433\u0438\"\n  Type NATIVE\n  Fields 0\n";
        final TABFile tab = TABReader.read(new ByteArrayInputStream(cyrillic.getBytes(Charset.forName("Cp1251"))));
        assertEquals("\u0414\u043e\u0440\u043e\u0433\u0438", tab.getDescription());
        assertEquals(CharSet.getCharSet("WindowsCyrillic"), tab.getCharSet());

        // A UTF-8 byte order mark overrides the header's WindowsLatin1: the non-ASCII characters
        // survive only if the text is read as UTF-8.
        final String utf8 = "\ufeff" + HEAD + "  Description \"Caf\u00e9 \u20ac\"\n  Type NATIVE\n  Fields 0\n";
        assertEquals("Caf\u00e9 \u20ac",
                TABReader.read(new ByteArrayInputStream(utf8.getBytes(StandardCharsets.UTF_8))).getDescription());
    }

    @Test
    void rejectsNewerVersionsAndUnknownTypesUnlessRobust() throws IOException {
        // Version 1600 is accepted; 1601 throws UnknownTABVersionException even though the text
        // has no table body.
        read("!table\n!version 1600\n\nDefinition Table\n  Type GPKG\n");
        assertThrows(UnknownTABVersionException.class, () -> read("!table\n!version 1601\n"));
        final String unknown = HEAD + "  Description \"Web\"\n  Type WMS\nbegin_metadata\n\"\\Url\" = \"u\"\nend_metadata\n";
        // An unsupported type such as WMS makes read throw, while robustRead keeps the file with a
        // null type and its description and metadata.
        assertThrows(UnsupportedFormatException.class, () -> read(unknown));
        // For this text the US-ASCII bytes are the same as the Latin-1 ones.
        final TABFile tab = TABReader.robustRead(new ByteArrayInputStream(unknown.getBytes(StandardCharsets.US_ASCII)));
        assertNull(tab.getTabType());
        assertEquals("Web", tab.getDescription());
        assertEquals("u", tab.getMetadata().get("Url").getValue());
        final String odbc = HEAD + "  Type ODBC\nbegin_metadata\n\"\\DATALINK\\ToolKit\" = \"ORA\"\nend_metadata\n";
        assertThrows(UnsupportedFormatException.class, () -> read(odbc));
        // robustRead likewise keeps the metadata of the ODBC table that read refuses.
        final TABFile other = TABReader.robustRead(new ByteArrayInputStream(odbc.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("ORA", other.getMetadata().get("DATALINK\\ToolKit").getValue());
    }
}
