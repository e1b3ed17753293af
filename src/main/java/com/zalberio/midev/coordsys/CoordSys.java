/*
 * Holds a coordinate system's name and unit in two fields that the constructor sets once, and the
 * subclass for systems on the Earth adds datum, projection and affine data on top of them.
 */
package com.zalberio.midev.coordsys;

import org.locationtech.proj4j.units.Unit;

/**
 * A coordinate system. This class alone is a plane that is not tied to the Earth, in one unit;
 * {@link GeographicCoordSys} is a system on the Earth.
 */
public class CoordSys {
    private final String m_name;
    private final Unit m_unit;

    /**
     * @param name the name, such as the clause that described the system; may be null
     * @param unit the unit of the coordinates; may be null
     */
    public CoordSys(final String name, final Unit unit) {
        m_name = name;
        m_unit = unit;
    }

    public String getName() {
        return m_name;
    }

    public Unit getUnit() {
        return m_unit;
    }
}
