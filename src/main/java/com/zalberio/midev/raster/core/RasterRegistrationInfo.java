/*
 * Immutable pair of lists of control points; the reader fills them from lines such as (-73.5,40.2)
 * (0,0), where the map position comes first.
 */
package com.zalberio.midev.raster.core;

import com.zalberio.midev.geometry.DirectPosition;

import java.util.List;

/**
 * The registration of a raster: each map position paired with the raster pixel position at the
 * same index.
 */
public final class RasterRegistrationInfo {
    private final List<DirectPosition> m_mapPoints;
    private final List<DirectPosition> m_rasterPoints;

    public RasterRegistrationInfo(final List<DirectPosition> mapPoints,
            final List<DirectPosition> rasterPoints) {
        // List.copyOf freezes the lists but shares the DirectPosition objects, which setLocation
        // can still change; the two lengths are not compared here, and a null list or element
        // throws NullPointerException.
        m_mapPoints = List.copyOf(mapPoints);
        m_rasterPoints = List.copyOf(rasterPoints);
    }

    public List<DirectPosition> getMapPoints() {
        return m_mapPoints;
    }

    public List<DirectPosition> getRasterPoints() {
        return m_rasterPoints;
    }
}
