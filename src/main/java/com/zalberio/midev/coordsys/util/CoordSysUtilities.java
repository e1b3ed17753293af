/*
 * Decides whether a coordinate system is projected: a plain CoordSys, or an Earth system with no
 * projection, gives false.
 */
package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;

/**
 * Questions about coordinate systems.
 */
public final class CoordSysUtilities {

    private CoordSysUtilities() {
        // nothing to do
    }

    /**
     * @return true when the system is on the Earth and has a projection
     */
    public static boolean isProjected(final CoordSys coordSys) {
        return (coordSys instanceof GeographicCoordSys)
                && (((GeographicCoordSys) coordSys).getProjection() != null);
    }
}
