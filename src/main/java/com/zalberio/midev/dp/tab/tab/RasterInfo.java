/*
 * Bundles the image file name, coordinate system, registration, drawing style and grid flag of a
 * raster or grid table. The constructor stores each reference as given, without null checks, and
 * the getters return them unchanged.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.IRasterStyle;

/**
 * What a raster or grid table holds: the image file, its coordinate system, its registration
 * points and how it is drawn.
 */
public final class RasterInfo {
    private final String m_file;
    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_registration;
    private final IRasterStyle m_style;
    /**
     * Set once by the constructor; the other fields are stored the same way for both kinds of
     * raster.
     */
    private final boolean m_grid;

    public RasterInfo(final String file, final CoordSys coordSys,
            final RasterRegistrationInfo registration, final IRasterStyle style, final boolean grid) {
        m_file = file;
        m_coordSys = coordSys;
        m_registration = registration;
        m_style = style;
        m_grid = grid;
    }

    public String getFile() {
        return m_file;
    }

    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    public RasterRegistrationInfo getRegistration() {
        return m_registration;
    }

    public IRasterStyle getStyle() {
        return m_style;
    }

    /**
     * @return true for a grid (a raster of values), false for an image
     */
    public boolean isGrid() {
        return m_grid;
    }
}
