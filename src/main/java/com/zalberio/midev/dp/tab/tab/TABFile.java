package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.dp.tab.ind.IndexInfo;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Locale;

/**
 * An object used to send in to the builder methods for TABC.
 */

public final class TABFile
{
    private final CharSet m_charSet;           // The projection for this TAB file
    private final Metadata m_metadata;         // The metadata for the TAB file.
    private final String m_description;        // The object description in the TAB file.
    private final DBType m_dbType;             // The database table flavor used.
    private final NativeType m_tabType;        // The TAB file type (SIMPLE, RASTER, etc).
    private final IAttributeDefinition[] m_columnInfo; // The column defs in the DBF file.
    private final IndexInfo m_indexInfo;       // The index information for writing an index file.
    private final ViewInfo m_viewInfo;         // The view table information if a view.
    private final RasterInfo m_rasterInfo;     // The raster information if grid or image type.
    private final CharSet m_dataCharSet;       // The character set of the table data.
    private final Locale m_dataLocale;         // The locale of the table data.

    /**
     * Every table type except the empty one goes through this constructor, so the projection, the
     * data character set and the type are always present. Metadata is not checked here; factories
     * that need it check it themselves.
     */
    private TABFile(CharSet charSet, Metadata metadata, String description,
                    IAttributeDefinition[] columnInfo, IndexInfo indexInfo, DBType dbType,
                    NativeType tabType, ViewInfo viewInfo, RasterInfo rasterInfo,
                    CharSet dataCharSet, Locale dataLocale)
    {
        ArgumentValidator.assertNotNullReference("charSet", charSet);
        ArgumentValidator.assertNotNullReference("dataCharSet", dataCharSet);
        ArgumentValidator.assertNotNullReference("tabType", tabType);

        m_charSet = charSet;
        m_metadata = metadata;
        m_description = description;
        // The caller's array is stored without copying, so later changes to it by the caller show
        // up through getColumnInfo().
        m_columnInfo = columnInfo;      // can be null
        m_indexInfo = indexInfo;        // can be null
        m_dbType = dbType;              // can be null
        m_tabType = tabType;            // can not be null
        m_viewInfo = viewInfo;          // null unless view type
        m_rasterInfo = rasterInfo;      // null unless raster or grid type
        m_dataCharSet = dataCharSet;
        m_dataLocale = dataLocale;
    }

    /**
     * Only the empty table uses this constructor, and it is the only path that leaves the table
     * type null. It also requires metadata, which the full constructor does not.
     */
    private TABFile(CharSet charSet, Metadata metadata, String description, CharSet dataCharSet, Locale dataLocale)
    {
        ArgumentValidator.assertNotNullReference("charSet", charSet);
        ArgumentValidator.assertNotNullReference("dataCharSet", dataCharSet);
        ArgumentValidator.assertNotNullReference("metadata", metadata);

        m_charSet = charSet;
        m_metadata = metadata;
        m_description = description;
        m_columnInfo = null;
        m_indexInfo = null;
        m_dbType = null;
        m_tabType = null;
        m_viewInfo = null;
        m_rasterInfo = null;
        m_dataCharSet = dataCharSet;
        m_dataLocale = dataLocale;
    }

    /** Create a wrapper for a "simple" TAB file or a simple paired TAB/MAP file.
     *
     * @param charSet The projection or character set associated with the containing TAB or 
     *                TAB/MAP table.  Must not be null.  In the main TAB (.tab) file, the
     *                character set is what is usually called the projection.
     * @param metadata The metadata to be applied to the TAB(/MAP) file.  This parameter may 
     *                 be null.
     *
     *  @param description The description of the table object.
     *  @param columnInfo The column definitions for the table.  Must not be null.
     *
     *  @param indexInfo The index information for the table.  May be null.
     *
     *  @param dbType Indicates the sub-type of the DBF file.  Must not be null.
     *  @param dataCharSet The character set of the table data.
     * @param dataLocale The locale of the data.
     * @return The created object.
     */
    public static TABFile createSimpleTable(CharSet charSet, Metadata metadata, String description, 
                                            IAttributeDefinition[] columnInfo, 
                                            IndexInfo indexInfo, DBType dbType, CharSet dataCharSet, Locale dataLocale)
    {
        // Both checks run before construction, so a bad call fails on the argument's own name
        // rather than partway through building the object.
        ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
        ArgumentValidator.assertNotNullReference("dbType", dbType);
        return new TABFile(charSet, metadata, description, columnInfo,
                                      indexInfo,
                                      dbType, NativeType.SIMPLE, null, null, dataCharSet, dataLocale);
    }

    /** Create a table of type "raster", or of type "grid" if the raster information is a grid.
     *
     * @param charSet The projection or character set associated with the containing TAB or 
     *                TAB/MAP table. In the main TAB (.tab) file, the character set
     *                is what is usually called the projection.  Also used as the data
     *                character set.
     * @param metadata The metadata to be applied to the TAB file.  This parameter may 
     *                 be null.
     *
     *  @param description The description of the table object.
     *  @param rasterInfo The raster information used to set various properties of the raster
     *                    table.  Must not be null.
     * @return The created object.
     */
    public static TABFile createRasterTable(CharSet charSet, Metadata metadata, String description, RasterInfo rasterInfo)
    {
        ArgumentValidator.assertNotNullReference("rasterInfo", rasterInfo);
        // The grid flag on the raster information alone picks GRID over RASTER. The projection
        // doubles as the data character set, and the data locale is fixed to the JVM default at
        // creation, so a later default change does not reach this object.
        return new TABFile(charSet, metadata, description, null, null, null,
            rasterInfo.isGrid() ? NativeType.GRID : NativeType.RASTER, null, rasterInfo, charSet, Locale.getDefault());
    }

    /** Create a wrapper for a "Seamless raster" TAB file.

     *  @param charSet The projection or character set associated with the containing TAB 
     *                table.  Must not be null.
     * @param metadata The metadata to be applied to the TAB file.  This parameter may 
     *                 be null.
     *
     *  @param description The description of the table object.
     *  @param columnInfo The column definitions for the table.  Must not be null.
     *
     *  @param indexInfo The index information for the table.  May be null.
     *
     *  @param dbType Indicates the sub-type of the DBF file.
     *  @param dataCharSet The character set of the table data.
     * @param dataLocale The locale of the data.
     * @return The created object.
     */
    public static TABFile createSeamlessRasterTable(CharSet charSet, Metadata metadata, String description, 
                                                    IAttributeDefinition[] columnInfo, IndexInfo indexInfo,
                                                    DBType dbType, CharSet dataCharSet, Locale dataLocale)
    {
        // Unlike createSimpleTable, dbType is not checked here, so a seamless table may carry a
        // null DB type.
        ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
        return new TABFile(charSet, metadata, description, columnInfo,
                                      indexInfo,
                                      dbType, NativeType.SEAMED, null, null, dataCharSet, dataLocale);
    }

    /** Create a wrapper for a view table.
     *
     * @param charSet The projection or character set associated with the containing TAB or 
     *                TAB/MAP table.  In the main TAB (.tab) file, the character set is
     *                what is usually called the projection.  Also used as the data
     *                character set.
     * @param metadata The metadata to be applied to the TAB/MAP file.  This parameter may 
     *                 be null.
     *  @param description The description of the table object.
     *  @param viewInfo The view information to be written to the view table.
     *                  See the <code>ViewInfo</code> class for details on 
     *                  legal contents.  Must not be null.
     *
     * @return The created object.
     */
    public static TABFile createViewTable(CharSet charSet, Metadata metadata, String description, 
                                          ViewInfo viewInfo)
    {
        ArgumentValidator.assertNotNullReference("viewInfo", viewInfo);
        // A view has no columns, index or DB type of its own. The projection is reused as the data
        // character set, and the locale is the default at creation time.
        return new TABFile(charSet, metadata, description, null, null, null, NativeType.VIEW, viewInfo, null,
                                      charSet, Locale.getDefault());
    }

    /** Create a wrapper for a "shape" file compatible table.
     *
     * @param charSet The projection or character set associated with the containing TAB 
     *                file.  Must not be null.
     * @param metadata The metadata to be applied to the TAB file.  This parameter may 
     *                 be null.
     *  @param description The description of the table object.
     *  @param columnInfo The column definitions for the table.  Must not be null.
     *
     *  @param dbType Indicates the sub-type of the DBF file.  Must not be null.
     *  @param dataCharSet The character set of the table data.
     * @param dataLocale The locale of the data.
     * @return The created object.
     */
    public static TABFile createShapeTable(CharSet charSet, Metadata metadata, String description, 
                                           IAttributeDefinition[] columnInfo,
                                           DBType dbType,
                                           CharSet dataCharSet, Locale dataLocale)
    {
        ArgumentValidator.assertNotNullReference("columnInfo", columnInfo);
        ArgumentValidator.assertNotNullReference("dbType", dbType);
        // A shape table never carries index information, even though it has columns and a DB type.
        return new TABFile(charSet, metadata, description, columnInfo,
                                      null, dbType, NativeType.SHAPEFILE, null, null, dataCharSet, dataLocale);
    }

    /** Create a wrapper for a "FDO" table.
     *
     * @param charSet The projection or character set associated with the containing TAB 
     *                file.  In the main TAB (.tab) file, the character set is
     *                what is usually called the projection.  Must not be null.
     * @param metadata The metadata to be applied to the TAB file.  Must not be null.
     *  @param description The description of the table object.
     * @return The created object.
     */
    public static TABFile createFdoTable(CharSet charSet, Metadata metadata, String description)
    {
        // The constructor would also reject a null charSet. The metadata check is needed here
        // because the full constructor accepts null metadata.
        ArgumentValidator.assertNotNullReference("charSet", charSet);
        ArgumentValidator.assertNotNullReference("metadata", metadata);
        return new TABFile(charSet, metadata, description, null, null, null, NativeType.FDO, 
            null, null, charSet, Locale.getDefault());
    }

    /**
     * Creates an "empty" table with no DBF, MID/MIF or RASTER companion files and no
     * table type.
     * @param charSet Must not be null.  Also used as the data character set.
     * @param metadata The metadata to be applied to the TAB file.  Cannot
     *                 be null.
     * @param description Can be null.
     * @return The created object.
     */
    public static TABFile createEmptyTable(CharSet charSet, Metadata metadata, String description)
    {
        // All checks happen in the empty-table constructor, so a null charSet or metadata fails
        // there rather than here.
        return new TABFile(charSet, metadata, description, charSet, Locale.getDefault());
    }

    /** Create a wrapper for a "GPKG" table.
     *
     * @param charSet The projection or character set associated with the containing TAB 
     *                file.  In the main TAB (.tab) file, the character set is
     *                what is usually called the projection.  Must not be null.
     * @param metadata The metadata to be applied to the TAB file.  Must not be null.
     *  @param description The description of the table object.
     * @return The created object.
     */
    public static TABFile createGeoPackageTable(CharSet charSet, Metadata metadata, String description)
    {
        // Same checks as createFdoTable. Metadata is mandatory for this type, but the constructor
        // alone would not enforce it.
        ArgumentValidator.assertNotNullReference("charSet", charSet);
        ArgumentValidator.assertNotNullReference("metadata", metadata);
        return new TABFile(charSet, metadata, description, null, null, null, NativeType.GPKG, 
            null, null, charSet, Locale.getDefault());
    }

    /** Get the projection.  Will not be null.
     */
    public CharSet getCharSet()
    {
        return m_charSet;
    }

    /** Get the metadata.  May be null.
     */
    public Metadata getMetadata()
    {
        return m_metadata;
    }

    /** Get the description.  Will be null if no description.
     */
    public String getDescription()
    {
        return m_description;
    }

    /** Get the database access type.  May be null.
     */
    public DBType getDbType()
    {
        // Non-null for simple and shape tables. It may be null for seamless tables and is always
        // null for the other types.
        return m_dbType;
    }

    /** Get the table native type.  Will be null only for "empty" tables.
     */
    public NativeType getTabType()
    {
        // Every factory except createEmptyTable sets a fixed type, so callers can treat null as
        // meaning an empty table.
        return m_tabType;
    }

    /** Get the column information.  For "simple" and seamless types will not be null.
     */
    public IAttributeDefinition [] getColumnInfo()
    {
        return m_columnInfo;       // Will be null for raster
    }

    /** Get the index information.  Will be null for "FDO" type and for tables with no index.
     */
    public IndexInfo getIndexInfo()
    {
        // Only simple and seamless tables can carry index information, and even then it may be
        // null.
        return m_indexInfo;
    }

    /** Get the view information.  Will be non-null only for view tables.
     */
    public ViewInfo getViewInfo()
    {
        // Set only by createViewTable, which rejects null, so it is non-null exactly when the type
        // is VIEW.
        return m_viewInfo;
    }

    /** Get the raster information.  Will be non-null for raster / grid type tables.
     */
    public RasterInfo getRasterInfo()
    {
        // Set only by createRasterTable, which rejects null, so it is non-null exactly when the
        // type is RASTER or GRID.
        return m_rasterInfo;
    }

    /**
     * Never null, because both constructors check it. For raster, view, FDO, GPKG and empty tables
     * it is the same object as getCharSet().
     */
    public CharSet getDataCharSet()
    {
        return this.m_dataCharSet;
    }

    /**
     * May be null for simple, seamless and shape tables, since their factories pass the caller's
     * locale unchecked. For the other types it is the default locale captured at creation.
     */
    public Locale getDataLocale()
    {
        return this.m_dataLocale;
    }
}
