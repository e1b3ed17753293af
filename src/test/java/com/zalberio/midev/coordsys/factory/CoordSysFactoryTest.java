/*
 * Tests that CoordSysFactory turns MapBasic CoordSys clauses into coordinate systems and that
 * transforms from the shared WGS84 system land where expected. The tests cover unit conversion,
 * affine shifts, false origins, NonEarth systems and the error messages for bad input. The project
 * helper builds the target system, checks that it is projected and transforms one longitude and
 * latitude point.
 */
package com.zalberio.midev.coordsys.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;

import org.junit.jupiter.api.Test;
import org.locationtech.proj4j.units.Units;

class CoordSysFactoryTest {
    private static final CoordSysFactory FACTORY = CoordSysFactory.getDefaultCoordSysFactory();
    /**
     * Built once and shared by every test; project casts it to GeographicCoordSys, which is the
     * type that offers createCoordTransform.
     */
    private static final CoordSys WGS84 = FACTORY.getCoordSysFromMapBasic("CoordSys Earth Projection 1, 104");

    private static DirectPosition project(final String clause, final double lon, final double lat) {
        final CoordSys target = FACTORY.getCoordSysFromMapBasic(clause);
        assertTrue(CoordSysUtilities.isProjected(target));
        // The second DirectPosition is the output holder; the test reads the position that
        // transform returns.
        return ((GeographicCoordSys) WGS84).createCoordTransform(target).transform(
                new DirectPosition(lon, lat), new DirectPosition(0, 0));
    }

    @Test
    void projectsWithUnitsAndAffine() {
        assertFalse(CoordSysUtilities.isProjected(WGS84));
        // The tested point uses longitude 9, the first parameter after the unit, so it lies on the
        // origin meridian and X comes out as the false easting 500000.
        final String utm = "CoordSys Earth Projection 8, 104, \"m\", 9, 0, 0.9996, 500000, 0";
        final DirectPosition metres = project(utm, 9, 48);
        assertEquals(500000, metres.getX(), 0.01);
        assertEquals(5316300.2, metres.getY(), 0.1);
        // Switching the unit to feet and the false easting to 1000 leaves X at 1000 and divides
        // the metre northing by 0.3048, the number of metres in a foot.
        final DirectPosition feet = project(utm.replace("\"m\"", "\"ft\"").replace("500000", "1000"), 9, 48);
        assertEquals(1000, feet.getX(), 0.01);
        assertEquals(5316300.2 / 0.3048, feet.getY(), 0.5);
        // The affine factors 2, 0, 10, 0, 1, -5 act as X' = 2X + 0Y + 10 and Y' = 0X + 1Y - 5, so
        // 2 * 500000 + 10 = 1000010 and 5316300.2 - 5 = 5316295.2.
        final DirectPosition moved = project(utm + " Affine Units \"m\", 2, 0, 10, 0, 1, -5 Bounds (0, 0) (1e6, 1e7)", 9, 48);
        assertEquals(1000010, moved.getX(), 0.01);
        assertEquals(5316295.2, moved.getY(), 0.1);
    }

    @Test
    void everyProjectionTypePutsItsOriginAtTheFalseOrigin() {
        final String[] clauses = {"3, 62, \"m\", -96, 23, 20, 60", "6, 28, \"m\", 10, 40, 35, 45",
            "9, 74, \"m\", -96, 23, 29.5, 45.5", "20, 33, \"m\", 5, 52, 0.9999", "27, 104, \"m\", -54, 10",
            "30, 28, \"m\", 30, 31"};
        for (final String clause : clauses) {
            // After splitting at comma-space, the items at index 3 and 4 are the origin longitude
            // and latitude, such as -96 and 23 for the first clause; the quoted unit sits at index
            // 2.
            final String[] numbers = clause.split(", ");
            // Appends 1000, 2000 as the last two parameters, so projecting the origin must give
            // exactly (1000, 2000).
            final DirectPosition origin = project("CoordSys Earth Projection " + clause + ", 1000, 2000",
                    Double.parseDouble(numbers[3]), Double.parseDouble(numbers[4]));
            assertEquals(1000, origin.getX(), 0.01, clause);
            assertEquals(2000, origin.getY(), 0.01, clause);
        }
        // With origin longitude 0 as the last parameter, the point (0, 0) projects to Y 0.
        assertEquals(0, project("CoordSys Earth Projection 10, 104, \"m\", 0", 0, 0).getY(), 0.01);
        // Equidistant along meridians: the WGS 84 meridian arc from the equator to 45 degrees is 4984944.38 m
        assertEquals(4984944.38, project("CoordSys Earth Projection 6, 104, \"m\", 10, 0, 35, 45, 0, 0", 10, 45).getY(), 0.01);
    }

    @Test
    void nonEarthIsAPlainSystemInItsUnit() {
        // The unit "survey ft" maps to proj4j's Units.US_FEET, and a NonEarth system is not
        // geographic.
        final CoordSys plane = FACTORY.getCoordSysFromMapBasic("CoordSys NonEarth Units \"survey ft\" Bounds (0, 0) (10, 10)");
        assertFalse(plane instanceof GeographicCoordSys);
        assertEquals(Units.US_FEET, plane.getUnit());
        // createCoordTransform refuses the non-geographic target with an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ((GeographicCoordSys) WGS84).createCoordTransform(plane));
    }

    @Test
    void rejectsUnknownTypesDatumsUnitsAndMissingParameters() {
        // Each message names the rejected token as it is written in the clause.
        assertEquals("Unknown projection type: 99", assertThrows(IllegalArgumentException.class,
                () -> FACTORY.getCoordSysFromMapBasic("CoordSys Earth Projection 99, 104")).getMessage());
        assertEquals("Unknown datum: 5", assertThrows(IllegalArgumentException.class,
                () -> FACTORY.getCoordSysFromMapBasic("CoordSys Earth Projection 1, 5")).getMessage());
        assertEquals("Unknown unit: furlong", assertThrows(IllegalArgumentException.class,
                () -> FACTORY.getCoordSysFromMapBasic("CoordSys NonEarth Units \"furlong\"")).getMessage());
        // The clause stops after two parameters, fewer than the same type takes in the
        // false-origin test, and it is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> FACTORY.getCoordSysFromMapBasic("CoordSys Earth Projection 3, 62, \"m\", -96, 23"));
    }
}
