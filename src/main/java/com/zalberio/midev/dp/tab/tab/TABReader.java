/*
 * Parses the text header of a table definition from a stream and builds a TABFile of the matching
 * kind: a view, a simple or seamless table, a raster, a GeoPackage, an FDO table or an empty
 * table. The read path first checks the !table and !version lines. It then picks the text decoding
 * from a UTF-8 byte order mark or the !charset line, and hands the BufferedReader to a Tokenizer
 * that walks the clauses. Each branch ends in parseMetadata, which reads raw lines from that same
 * BufferedReader, so it must run only after the tokenizer has consumed the clauses that come
 * before the metadata block. The two public entry points differ only in whether an unhandled table
 * type throws or yields an empty table.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.dp.tab.UnknownTABVersionException;
import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.RasterStyle;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BOMInputStream;

public final class TABReader {

    /**
     * Highest accepted !version value; a version equal to it is read, and anything above it raises
     * UnknownTABVersionException before any charset handling.
     */
    private static final int MAX_VERSION = 1600;
    /**
     * Marks the start of the metadata block; parseMetadata compares it case-sensitively when
     * searching for the start of the block.
     */
    protected static final String BEGIN_METADATA_TAG = "begin_metadata";
    /**
     * Ends the metadata block; it is checked exactly in the search mode of parseMetadata and
     * ignoring case after each line read, so "END_METADATA" also ends the block.
     */
    protected static final String END_METADATA_TAG = "end_metadata";

    /**
     * Only static methods are offered, so no instances are needed.
     */
    private TABReader() {
        // nothing to do
    }

    /**
     * Strict mode: a table type the reader cannot build ends in UnsupportedFormatException, as
     * does an ODBC table whose ToolKit entry is not FDO.
     */
    public static TABFile read(final InputStream in) throws IOException {
        return read(in, false);
    }

    /**
     * Robust mode: the same parsing, but unhandled types and non-FDO ODBC tables give an empty
     * table carrying the description and metadata; header and syntax errors still throw.
     */
    public static TABFile robustRead(final InputStream in) throws IOException {
        // Read as much as we can
        return read(in, true);
    }

    private static TABFile read(final InputStream in, final boolean isRobust) throws IOException {
        final BOMInputStream stream = new BOMInputStream(in);
        // The default BOMInputStream constructor looks for a UTF-8 mark and skips it, so the flag
        // is true only when such a mark preceded the text, and the first line read still starts at
        // "!table".
        boolean bomDetected = stream.hasBOM() && stream.hasBOM(ByteOrderMark.UTF_8);

        // The default charset is ANSI, used when there is no !charset tag
        CharSet tabCharSet = CharSet.windowsLatin1;

        // Stays null when no branch below builds a table, which sends control to the strict or
        // robust decision at the end.
        TABFile result = null;

        // Allows re-reading the header once the real charset is known
        RewindableInputStream rewindableInputStream = new RewindableInputStream(stream, 128);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(rewindableInputStream,
                    tabCharSet.getJavaIOEncoding()));

            // ------ Get the !table line and try to parse the version ------ //
            String line = reader.readLine();
            // The prefix check ignores case, so "!TABLE" and "!Table" both pass; an empty stream
            // gives null and the same IOException.
            if ((line == null) || !(line.toLowerCase().startsWith("!table"))) {
                throw new IOException("Missing !table line");
            }

            line = reader.readLine();
            if ((line == null) || !(line.toLowerCase().startsWith("!version"))) {
                throw new IOException("Missing !version line");
            }
            // The 8 characters of "!version" are cut off before parsing, e.g. "!version 450" gives
            // 450; a non-numeric rest throws NumberFormatException.
            final int version = Integer.parseInt(line.substring(8).trim());

            // Versions newer than the supported maximum are rejected
            if (version > MAX_VERSION) {
                throw new UnknownTABVersionException(version);
            }

            // We mark just in case there is no !charset line, so the reader
            // can be reset
            reader.mark(256);
            // The mark set above lets reset hand this line back to the tokenizer when it is not a
            // !charset line, as long as the line fits within the 256-character read-ahead limit.
            line = reader.readLine();

            // see if we can parse this line and extract the correct charset
            if (!line.toLowerCase().startsWith("!charset")) {
                // we didn't get a valid !charset line so reset the reader
                reader.reset();
            } else {
                // Get the charset and trim off any whitespace
                tabCharSet = CharSet.getCharSet(line.substring(8).trim());

                // A UTF-8 BOM takes precedence over the !charset attribute
                if (bomDetected) {
                    // This is UTF-8 so we need to re-create our reader now to read correctly
                    rewindableInputStream.rewind();
                    // The old reader is dropped without closing, since closing an
                    // InputStreamReader closes the stream beneath it, which the new reader still
                    // needs; tabCharSet keeps the !charset value even though decoding switches to
                    // UTF-8.
                    reader = new BufferedReader(new InputStreamReader(rewindableInputStream,
                            CharSet.UTF_8.getJavaIOEncoding()));
                } else if (!tabCharSet.equals(CharSet.windowsLatin1)) {
                    // We have a non-ansi (ANSI == CP1252 == windowsLatin1) charset, so we need to
                    // re-create our reader as necessary
                    rewindableInputStream.rewind();
                    // Only charsets other than windowsLatin1 need a new reader, because the first
                    // reader was already built with windowsLatin1.
                    reader = new BufferedReader(new InputStreamReader(rewindableInputStream,
                            tabCharSet.getJavaIOEncoding()));
                }
            }

            // The tokenizer consumes the clauses that follow the header lines; parseMetadata later
            // reads whatever lines remain on the same reader.
            final Tokenizer tokenizer = new Tokenizer(reader);

            // is it a view?
            if (tokenizer.looktok("Open")) {
                // there is a join so make a join view
                final ViewInfo viewInfo = parseView(tokenizer);

                // The looktok result tells parseMetadata whether the tokenizer already stands on
                // begin_metadata; when it is false, parseMetadata scans the lines for the tag
                // itself.
                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                return TABFile.createViewTable(tabCharSet, metadata, null, viewInfo);
            }

            // An optional "Definition Table" header is consumed; matchtok requires "Table" right
            // after "Definition".
            if (tokenizer.looktok("Definition")) {
                tokenizer.gettok();
                tokenizer.matchtok("Table");
            }

            String description = parseDescription(tokenizer);

            final String rasterFile = parseRasterFileName(tokenizer);

            // Either keyword, "type" or "format", introduces the table type.
            if (!tokenizer.looktok("type") && !tokenizer.looktok("format")) {
                // Without a type clause only versions below 300 are accepted, read as NATIVE with
                // the header charset and the default locale; e.g. version 300 with no type fails
                // with "Unsupported format".
                if (version < 300) {
                    final ColumnInfo columnInfo = parseColumns(tokenizer, DBType.NATIVE);

                    final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                    return TABFile.createSimpleTable(tabCharSet, metadata, description,
                            columnInfo.getColumnInfos(), columnInfo.getIndexInfo(), DBType.NATIVE,
                            tabCharSet, Locale.getDefault());
                }
                throw new IOException("Unsupported format");
            }
            tokenizer.gettok();

            // An optional '=' before the type name is skipped.
            if (tokenizer.looktok(Tokenizer.EQUALS)) {
                tokenizer.gettok();
            }
            final String sType = tokenizer.matchstring();

            // The names are compared ignoring case; LINKED and LINKEDX are folded into NATIVE and
            // NATIVEX by the switch below.
            if (sType.equalsIgnoreCase(DBType.NATIVE.toString())
                    || sType.equalsIgnoreCase(DBType.NATIVEX.toString())
                    || sType.equalsIgnoreCase(DBType.DBF.toString())
                    || sType.equalsIgnoreCase(NativeType.LINKED.toString())
                    || sType.equalsIgnoreCase(NativeType.LINKEDX.toString())) {
                DBType dbType;
                switch (sType.toUpperCase()) {
                case "NATIVE":
                case "LINKED":
                    dbType = DBType.NATIVE;
                    break;
                case "LINKEDX":
                case "NATIVEX":
                    dbType = DBType.NATIVEX;
                    break;
                case "DBF":
                    dbType = DBType.DBF;
                    break;
                default:
                    throw new IllegalStateException("Unexepcted sType: " + sType);
                }

                // parse charset
                CharSet dataCharSet;
                // A per-table charset clause sets the data charset only; tabCharSet still goes to
                // the factory as the charset of the definition itself.
                if (tokenizer.looktok("charset")) {
                    tokenizer.gettok();
                    dataCharSet = CharSet.getCharSet(tokenizer.matchstring());
                } else {
                    dataCharSet = tabCharSet;
                }

                // parse Locale
                Locale dataLocale = Locale.getDefault();
                if (tokenizer.looktok("Locale")) {
                    tokenizer.gettok();
                    // The locale is built from the raw string, which the Locale constructor takes
                    // as a language value.
                    dataLocale = new Locale(tokenizer.matchstring());
                }

                final ColumnInfo columnInfo = parseColumns(tokenizer, dbType);

                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                // A metadata entry ISSEAMLESS whose value is TRUE, in any case, makes a seamless
                // raster table instead of a simple one.
                final Metadata seamlessTag = metadata.get("ISSEAMLESS");
                if (seamlessTag != null && seamlessTag.getValue().equalsIgnoreCase("TRUE")) {

                    result = TABFile.createSeamlessRasterTable(tabCharSet, metadata, description,
                            columnInfo.getColumnInfos(), columnInfo.getIndexInfo(), dbType,
                            dataCharSet, dataLocale);
                } else {
                    result = TABFile.createSimpleTable(tabCharSet, metadata, description,
                            columnInfo.getColumnInfos(), columnInfo.getIndexInfo(), dbType,
                            dataCharSet, dataLocale);
                }
            } else if (sType.equalsIgnoreCase(NativeType.RASTER.toString())) {
                // The raster file name came from the File clause parsed earlier; parseRaster needs
                // it to detect grid files.
                final RasterInfo rasterInfo = parseRaster(tokenizer, rasterFile);

                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                result = TABFile.createRasterTable(tabCharSet, metadata, description, rasterInfo);
            } else if (sType.equalsIgnoreCase(NativeType.GPKG.toString())) {
                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                result = TABFile.createGeoPackageTable(tabCharSet, metadata, description);
            } else if (sType.equalsIgnoreCase(NativeType.ODBC.toString())) {
                // read metadata
                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                // The Java literal "DATALINK\\ToolKit" is the key DATALINK\ToolKit, the same
                // backslash-joined path that parseMetadata builds for nested entries.
                final Metadata toolkitEntry = metadata.get("DATALINK\\ToolKit");
                final String toolkit = (toolkitEntry == null) ? null : toolkitEntry.getValue();

                // Only the FDO toolkit produces a table. Any other ODBC toolkit, or none, gives an
                // empty table with the metadata already read when robust, and is unsupported
                // otherwise.
                if ("FDO".equalsIgnoreCase(toolkit)) {
                    result = TABFile.createFdoTable(tabCharSet, metadata, description);
                } else if (isRobust) {
                    // Robust mode builds the empty table here, so the fallback below is not
                    // reached for ODBC tables.
                    result = TABFile.createEmptyTable(tabCharSet, metadata, description);
                }
            }

            if (result != null) {
                return result;
            }
            // This is where isRobust is used.
            // If the table type could not be handled, !isRobust gives an
            // exception, otherwise an empty table is returned.
            if (!isRobust) {
                throw new UnsupportedFormatException(sType);
            } else {
                // Only unmatched type names reach this point, so no branch above has read the
                // metadata yet.
                final Metadata metadata = parseMetadata(reader, tokenizer.looktok(BEGIN_METADATA_TAG));

                return TABFile.createEmptyTable(tabCharSet, metadata, description);
            }
        } finally {
            // Closes whichever reader is current, even after an exception, and swallows close
            // errors; readers replaced above are not closed separately.
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * When inPlace is true the caller's tokenizer already stands on begin_metadata, so each
     * following line is an entry; when it is false, lines are skipped until a begin_metadata line
     * switches to entry mode. Reading stops at end of file or at end_metadata.
     */
    private static Metadata parseMetadata(final BufferedReader reader, boolean inPlace)
            throws IOException {
        final Metadata result = new Metadata();

        String keyValuePair = reader.readLine();
        boolean ended = false;

        while ((keyValuePair != null) && (!ended)) {
            if (inPlace) {
                // Only the first '=' splits key from value, so a value may itself contain '=',
                // e.g. "\A" = "x=y" gives the value x=y.
                final int sepIndex = keyValuePair.indexOf('=');

                if (sepIndex == -1) {
                    // we can have this situation where we have just a
                    // value key with no '='
                    // Blank lines are skipped
                    if (keyValuePair.trim().length() != 0) {
                        // A non-blank line without '=' becomes a key-only node, with its
                        // surrounding double quotes removed.
                        result.put(new Metadata(stripQuotes(keyValuePair)));
                    }
                } else {
                    String key = keyValuePair.substring(0, sepIndex).trim();
                    String value = keyValuePair.substring(sepIndex + 1).trim();

                    if (value.length() == 0) {
                        // An empty value after '=' takes the whole next line as the value, so a
                        // long value may sit on its own line.
                        value = reader.readLine().trim();
                    }

                    key = stripQuotes(key);
                    value = stripQuotes(value);

                    // if it is a sub-tree, tokenize and walk the tree
                    // we create new Metadata objects for metadata container
                    // nodes as needed
                    final String[] tokenizedKey = Metadata.tokenizeKey(key);
                    // The key path is walked from the root: if tokenizeKey yields {A, B},
                    // componentKey becomes A and then A\B, each looked up from the root and
                    // created under the previous node when missing, so entries sharing a prefix
                    // share container nodes.
                    Metadata curMetadata = result;

                    String componentKey = "";
                    String tokenKey = "";
                    for (int index = 0; index <= tokenizedKey.length - 1; index++) {
                        if (index == 0) {
                            tokenKey = tokenizedKey[0];
                            componentKey = tokenKey;
                        } else {
                            tokenKey = tokenizedKey[index];
                            componentKey = componentKey + "\\"
                                    + tokenizedKey[index];
                        }

                        Metadata tmp = result.get(componentKey);
                        if (tmp == null) {
                            tmp = new Metadata(tokenKey);
                            curMetadata.put(tmp);
                        }

                        curMetadata = tmp;
                    }

                    // curMetadata should now be the last node so just add
                    // the value
                    curMetadata.setValue(value);
                }
            } else {
                // determine if we hit a "end_metadata" or a "begin_metadata"
                if (keyValuePair.equals(END_METADATA_TAG)) {
                    ended = true;
                }

                if (keyValuePair.equals(BEGIN_METADATA_TAG)) {
                    // The begin line itself is not an entry; entries start with the next line.
                    inPlace = true;
                }
            }

            if (!ended) {
                keyValuePair = reader.readLine();

                // Stop at end of file or at the end tag
                if ((keyValuePair == null)
                        || (keyValuePair.equalsIgnoreCase(TABReader.END_METADATA_TAG))) {
                    ended = true;
                }
            }
        }

        return result.getUnmodifiableMetadata();
    }

    private static String parseRasterFileName(final Tokenizer tokenizer) {
        String result = null;

        // Accepts both File "x.tif" and File = "x.tif"; without a File clause the name stays null.
        if (tokenizer.looktok("file")) {
            tokenizer.gettok();

            if (tokenizer.looktok(Tokenizer.EQUALS)) {
                tokenizer.gettok();
            }

            result = tokenizer.matchstring();
        }

        return result;
    }

    private static String parseDescription(final Tokenizer tokenizer) throws IOException {
        String result = null;

        if (tokenizer.looktok("description")) {
            tokenizer.gettok();

            // When '=' follows, the rest of the line is taken raw so inner double quotes
            // survive. Otherwise the description must be a single quoted string.
            if (tokenizer.looktok(Tokenizer.EQUALS)) {
                // A description may contain double quotes within itself, so
                // the rest of the line is read as the description instead of
                // matching a quoted string.

                result = tokenizer.readLine();

                // A null from readLine means the file ended right after "description =".
                if (result == null) {
                    throw new IOException(
                            "Error reading DESCRIPTION clause: Unexpected end of file.");
                }

                // we then need to trim off the whitespace to get to the next
                // token
                result = result.trim();
                tokenizer.gettok();
            } else {
                result = tokenizer.matchstring();
            }
        }

        return result;
    }

    /**
     * Removes at most one double quote from each end, independently: "abc" in quotes becomes abc,
     * "abc with only a leading quote also becomes abc, while a string shorter than 2, such as a
     * lone quote, is returned unchanged.
     */
    private static String stripQuotes(String s) {
        if (s.length() >= 2) {
            int startIndex = 0;
            int endIndex = s.length();

            if (s.charAt(0) == '\"') {
                startIndex++;
            }

            if (s.charAt(s.length() - 1) == '\"') {
                endIndex--;
            }

            s = s.substring(startIndex, endIndex);
        }

        return s;
    }

    /**
     * Expects two Open Table statements, then a Create View with a Select, a From and a Where, in
     * this fixed order.
     */
    private static ViewInfo parseView(final Tokenizer tokenizer) throws IOException {
        tokenizer.matchtok("open");
        tokenizer.matchtok("table");

        final String firstTableName = tokenizer.matchstring();

        // An "As alias" part is optional; both the keyword and the alias are consumed and the
        // alias is discarded.
        if (tokenizer.looktok("as")) {
            tokenizer.gettok();
            tokenizer.gettok();
        }

        tokenizer.matchtok("hide");

        tokenizer.matchtok("open");
        tokenizer.matchtok("table");

        final String secondTableName = tokenizer.matchstring();

        if (tokenizer.looktok("as")) {
            tokenizer.gettok();
            tokenizer.gettok();
        }

        tokenizer.matchtok("hide");

        tokenizer.matchtok("create");
        tokenizer.matchtok("view");

        final String name = tokenizer.matchstring();

        tokenizer.matchtok("as");
        tokenizer.matchtok("Select");

        final List<String> columns = new ArrayList<>();
        columns.add(tokenizer.matchstring());

        // The select list is comma separated and needs at least one column.
        while (tokenizer.looktok(Tokenizer.COMMA)) {
            tokenizer.gettok();
            columns.add(tokenizer.matchstring());
        }

        tokenizer.matchtok("From");

        // The two names of the From clause and the token between them are consumed but not kept.
        tokenizer.matchstring();
        tokenizer.gettok();
        tokenizer.matchstring();

        tokenizer.matchtok("Where");

        String joinColumnName = tokenizer.matchstring();
        // Only the part after the first dot is kept, e.g. "Cities.ID" gives "ID"; without a dot
        // indexOf returns -1 and the whole string is kept.
        joinColumnName = joinColumnName.substring(joinColumnName.indexOf('.') + 1);

        return new ViewInfo(name, secondTableName, firstTableName, columns, joinColumnName);
    }

    private static ColumnInfo parseColumns(final Tokenizer tokenizer, final DBType dbType)
            throws IOException {
        // Only NATIVEX columns default to nullable; date, time and datetime columns are nullable
        // for every type.
        final boolean defaultNullability = (dbType == DBType.NATIVEX);

        tokenizer.matchtok("fields");

        if (tokenizer.looktok(Tokenizer.EQUALS)) {
            tokenizer.gettok();
        }
        // "Fields 3" and "Fields = 3" are both accepted; zero gives an empty column list, and a
        // negative count gives an IOException.
        final int nColumns = (int) tokenizer.matchnum();
        if (nColumns < 0) {
            throw new IOException("Invalid number of fields: " + nColumns);
        }

        final List<IAttributeDefinition> columnInfos = new ArrayList<>();
        final IndexInfo indexInfo = new IndexInfo();

        for (int i = 0; i < nColumns; i++) {
            final String name = tokenizer.matchstring();
            final String stype = tokenizer.matchstring();
            IAttributeDefinition columnDefinition;

            // Char and Decimal both carry a parenthesised size; e.g. "Amount Decimal (12, 2)"
            // first builds a string definition of size 12, which is then replaced by a decimal
            // definition with width 12 and 2 decimals.
            if (stype.equalsIgnoreCase("char") || stype.equalsIgnoreCase("decimal")) {
                tokenizer.matchtok(Tokenizer.OPEN_PARENTHESIS);

                final int cbSize = (int) tokenizer.matchnum();
                columnDefinition = AttributeDefinitionFactory.createStringAttributeDefinition(name,
                        cbSize, defaultNullability, false, true);

                if (stype.equalsIgnoreCase("decimal")) {
                    tokenizer.matchtok(Tokenizer.COMMA);

                    final int cbDecimal = (int) tokenizer.matchnum();

                    columnDefinition = AttributeDefinitionFactory.createDBaseDecimalAttributeDefinition(name,
                            cbSize, cbDecimal, defaultNullability, false, true);
                }

                tokenizer.matchtok(Tokenizer.CLOSE_PARENTHESIS);
            } else if (stype.equalsIgnoreCase("integer")) {
                columnDefinition = AttributeDefinitionFactory.createIntegerAttributeDefinition(name,
                        defaultNullability, false, true);
            } else if (stype.equalsIgnoreCase("smallint")) {
                columnDefinition = AttributeDefinitionFactory.createShortAttributeDefinition(name,
                        defaultNullability, false, true);
            } else if (stype.equalsIgnoreCase("float")) {
                columnDefinition = AttributeDefinitionFactory.createDoubleAttributeDefinition(name,
                        defaultNullability, false, true);
            } else if (stype.equalsIgnoreCase("date")) {
                // Dates are always nullable
                columnDefinition = AttributeDefinitionFactory.createDateAttributeDefinition(name, true, false, true);
            } else if (stype.equalsIgnoreCase("logical")) {
                columnDefinition = AttributeDefinitionFactory.createBooleanAttributeDefinition(name,
                        defaultNullability, false, true);
            } else if (stype.equalsIgnoreCase("time")) {
                columnDefinition = AttributeDefinitionFactory.createTimeAttributeDefinition(name, true, false, true);
            } else if (stype.equalsIgnoreCase("datetime")) {
                columnDefinition = AttributeDefinitionFactory.createDateTimeAttributeDefinition(name, true, false, true);
            } else if (stype.equalsIgnoreCase("largeint")
                    || stype.equalsIgnoreCase("integer64")) {
                // Large integers are treated like Integer where we
                // don't specify size
                columnDefinition = AttributeDefinitionFactory.createLongAttributeDefinition(name,
                        defaultNullability, false, true);
            } else {
                // Unknown column type
                throw new UnsupportedOperationException("Invalid column type: " + stype);
            }
            columnInfos.add(columnDefinition);

            // "Index n" records the column under index number n in IndexInfo.
            if (tokenizer.looktok("index")) {
                tokenizer.gettok();
                final int indexNum = (int) tokenizer.matchnum();
                indexInfo.add(name, indexNum);
            }

            // A column may carry autokey, readonly or both.
            while (tokenizer.looktok("autokey") || tokenizer.looktok("readonly")) {
                // These flags are consumed but not stored in the column definition.
                tokenizer.gettok();
            }

            // A trailing semicolon after a column is optional.
            if (tokenizer.looktok(Tokenizer.SEMICOLON)) {
                tokenizer.gettok();
            }
        }

        return new ColumnInfo(columnInfos.toArray(new IAttributeDefinition[0]), indexInfo);
    }

    /**
     * Reads comma-separated registration pairs, then the coordinate system line, an optional Units
     * clause and any RasterStyle lines, in that order.
     */
    private static RasterInfo parseRaster(final Tokenizer tokenizer, final String rasterFile)
            throws IOException {
        // Temp arrays of reg points used to create the actual RasterRegistrationPoints
        final List<DirectPosition> mapRegistrationPoints = new ArrayList<>();
        final List<DirectPosition> rasterRegistrationPoints = new ArrayList<>();
        final List<String> label = new ArrayList<>();

        int numberOfRegistrationPoints = 0;

        // Track whether the raster is a grid
        boolean isGrid = false;

        // REGISTER POINTS
        while (true) {
            // Each entry has the form (mapX, mapY) (pixelX, pixelY), with an optional Label
            // "text".
            tokenizer.matchtok(Tokenizer.OPEN_PARENTHESIS);
            double x = tokenizer.matchnum();
            tokenizer.matchtok(Tokenizer.COMMA);
            double y = tokenizer.matchnum();
            mapRegistrationPoints.add(new DirectPosition(x, y));
            tokenizer.matchtok(Tokenizer.CLOSE_PARENTHESIS);

            tokenizer.matchtok(Tokenizer.OPEN_PARENTHESIS);
            x = tokenizer.matchnum(); // x raster pixel distance
            tokenizer.matchtok(Tokenizer.COMMA);
            y = tokenizer.matchnum(); // y raster pixel distance
            rasterRegistrationPoints.add(new DirectPosition(x, y));
            tokenizer.matchtok(Tokenizer.CLOSE_PARENTHESIS);

            if (tokenizer.looktok("label")) {
                tokenizer.gettok();
                label.add(tokenizer.matchstring());
            } else {
                // Without an explicit label, a default one is generated
                label.add("Pt " + (numberOfRegistrationPoints + 1));
            }
            // The counter numbers the default labels, so a third point without a label gets "Pt
            // 3".
            numberOfRegistrationPoints++;

            // Registration points continue while a comma follows each entry. Each entry pairs a
            // map position with a raster pixel position.
            if (!tokenizer.looktok(Tokenizer.COMMA)) {
                break;
            }

            tokenizer.gettok();
        }

        // Coordinate system
        final CoordSys rasterCoordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(
                "CoordSys " + tokenizer.readLine());
        // The coordinate system text above was taken from the rest of the line, with "CoordSys "
        // put in front, as the MapBasic parser takes a full statement.
        tokenizer.gettok();

        if (tokenizer.looktok("units")) {
            tokenizer.gettok();
            final String sUnit = tokenizer.matchstring();

            // Only a "degree" unit together with a coord sys that CoordSysUtilities reports as
            // projected changes the map points; any other unit is read and ignored.
            if (sUnit.equalsIgnoreCase("degree")) {
                if (CoordSysUtilities.isProjected(rasterCoordSys)) {
                    // Build a geographic coord sys from the datum operation of the
                    // raster coord sys and convert the map registration points
                    // from it into the raster coord sys.
                    GeographicCoordSys csys = (GeographicCoordSys) rasterCoordSys;
                    csys = new GeographicCoordSys(null, null, csys.getAffineTransform(),
                            csys.getGeodeticDatumOperation(), csys.getAngularUnit(), null);
                    final CoordTransform xform = csys.createCoordTransform(rasterCoordSys);
                    // Each point is transformed in place, with the same object passed as source
                    // and target, so the list handed to RasterRegistrationInfo holds the converted
                    // values.
                    for (final DirectPosition pt : mapRegistrationPoints) {
                        xform.transform(pt, pt);
                    }
                }
            }
        }

        // determine if raster is grid
        final String filenamelc = rasterFile.toLowerCase();
        // The name is compared in lower case, so "DEM.GRD" also counts as a grid; a "RasterStyle 6
        // 1" line can set the flag too.
        if (filenamelc.endsWith("grc") || filenamelc.endsWith("grd")) {
            isGrid = true;
        }

        // Style/Other lines (if present)
        final IRasterStyle rasterStyle = new RasterStyle();
        // These defaults, transparency off with black as the colour, are kept unless RasterStyle
        // types 4 or 7 change them.
        rasterStyle.setTransparentColorEnabled(false);
        rasterStyle.setTransparentColor(Color.BLACK);

        while (tokenizer.looktok("rasterstyle")) {
            tokenizer.gettok();
            // Each RasterStyle line carries a type code and an integer value.
            final int type = (int) tokenizer.matchnum();
            final int value = (int) tokenizer.matchnum();
            switch (type) {
            // Ignored style types
            case 5:
            case 9:
                break;
            case 1:
                rasterStyle.setBrightness(value); // Brightness
                break;
            case 2:
                rasterStyle.setContrast(value); // Contrast
                break;
            case 3:
                rasterStyle.setRenderGrayscale(value == 1); // GrayScale
                break;
            case 4:
                rasterStyle.setTransparentColorEnabled(value == 1); // Transparency
                break;
            case 6: // Type
                if (value == 1) {
                    isGrid = true;
                }
                break;
            case 7: // Transparent Color
                Color c = new Color(value);

                // The value is read with red in its low byte, so the channels are swapped: 255
                // makes Color(0, 0, 255), and the swap gives pure red.
                c = new Color(c.getBlue(), c.getGreen(), c.getRed());
                rasterStyle.setTransparentColor(c);
                break;
            case 8: // Opacity
                // Opacity is scaled from 0..255 to 0..1, e.g. 255 gives 1.0 and 128 about 0.502.
                rasterStyle.setOpacity(value / 255.0);
                break;
            default:
                // Any type code not listed stops parsing with UnsupportedOperationException.
                throw new UnsupportedOperationException();
            }
        }
        return new RasterInfo(rasterFile, rasterCoordSys, new RasterRegistrationInfo(
                mapRegistrationPoints, rasterRegistrationPoints), rasterStyle, isGrid);
    }

    /**
     * Pairs the parsed column definitions with their index numbers; null arguments become empty
     * values, so the getters never return null.
     */
    private static class ColumnInfo {
        private final IAttributeDefinition[] m_columnInfos;
        private final IndexInfo m_indexInfo;

        public ColumnInfo(final IAttributeDefinition[] columnInfos, final IndexInfo indexInfo) {
            m_columnInfos = (columnInfos == null) ? new IAttributeDefinition[0] : columnInfos;
            m_indexInfo = (indexInfo == null) ? new IndexInfo() : indexInfo;
        }

        public IAttributeDefinition[] getColumnInfos() {
            return m_columnInfos;
        }

        public IndexInfo getIndexInfo() {
            return m_indexInfo;
        }
    }
}
