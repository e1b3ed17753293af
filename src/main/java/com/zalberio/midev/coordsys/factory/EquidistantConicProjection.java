/*
 * Implements the ellipsoidal equidistant conic on top of proj4j's ConicProjection. from copies the
 * parsed parameters onto a new instance and initializes it. initialize derives the cone constant
 * n, the constant c and the origin radius rho0 from the standard parallels and the origin latitude
 * through meridian distances. project and projectInverse use only these cached values, so
 * initialize must run again after any parameter changes.
 */
package com.zalberio.midev.coordsys.factory;

import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.ConicProjection;
import org.locationtech.proj4j.proj.Projection;
import org.locationtech.proj4j.util.ProjectionMath;

/**
 * The equidistant conic projection on the ellipsoid, from the origin latitude and the two standard
 * parallels. proj4j's own equidistant conic ignores its parameters, so this one takes its place,
 * built on proj4j's meridian distance functions.
 */
final class EquidistantConicProjection extends ConicProjection {
    private static final double EPSILON = 1e-10;

    /**
     * Meridian distance coefficients for the eccentricity squared; meridianDistance and
     * projectInverse both read them, so initialize sets them before anything else.
     */
    private double[] m_en;
    private double m_n;
    private double m_c;
    private double m_rho0;

    /**
     * @param parsed a projection that proj4j parsed from the parameters of an equidistant conic
     * @return this projection with the same parameters, initialized
     */
    static Projection from(final Projection parsed) {
        final Projection result = new EquidistantConicProjection();
        result.setEllipsoid(parsed.getEllipsoid());
        result.setProjectionLongitude(parsed.getProjectionLongitude());
        result.setProjectionLatitude(parsed.getProjectionLatitude());
        result.setProjectionLatitude1(parsed.getProjectionLatitude1());
        result.setProjectionLatitude2(parsed.getProjectionLatitude2());
        result.setFalseEasting(parsed.getFalseEasting());
        result.setFalseNorthing(parsed.getFalseNorthing());
        result.setFromMetres(parsed.getFromMetres());
        result.setUnits(parsed.getUnits());
        result.initialize();
        return result;
    }

    @Override
    public void initialize() {
        // The base set-up runs first, before the derived constants are computed from es and the
        // latitudes.
        super.initialize();
        m_en = ProjectionMath.enfn(es);
        final double sin1 = Math.sin(projectionLatitude1);
        final double m1 = ProjectionMath.msfn(sin1, Math.cos(projectionLatitude1), es);
        final double ml1 = meridianDistance(projectionLatitude1);
        // When the two standard parallels coincide, the difference of meridian distances in the
        // formula below is zero, so n becomes the sine of that parallel instead.
        if (Math.abs(projectionLatitude1 - projectionLatitude2) < EPSILON) {
            m_n = sin1;
        } else {
            m_n = (m1 - ProjectionMath.msfn(Math.sin(projectionLatitude2), Math.cos(projectionLatitude2), es))
                    / (meridianDistance(projectionLatitude2) - ml1);
        }
        // c is chosen so that the radius at the first standard parallel is m1 / n, that is, c -
        // ml1 = m1 / n.
        m_c = ml1 + m1 / m_n;
        m_rho0 = m_c - meridianDistance(projectionLatitude);
    }

    @Override
    public ProjCoordinate project(final double lam, final double phi, final ProjCoordinate out) {
        // The radius shrinks as the meridian distance grows; at the origin latitude on the central
        // meridian rho equals rho0, so x and y are both 0.
        final double rho = m_c - meridianDistance(phi);
        out.x = rho * Math.sin(m_n * lam);
        out.y = m_rho0 - rho * Math.cos(m_n * lam);
        return out;
    }

    @Override
    public ProjCoordinate projectInverse(final double x, final double y, final ProjCoordinate out) {
        // When n is negative, the radius and both atan2 arguments are negated, so the recovered
        // angle and latitude match the signs used by project.
        final double sign = (m_n < 0) ? -1 : 1;
        final double rho = sign * Math.hypot(x, m_rho0 - y);
        // Latitude comes from inverting the meridian distance c - rho, the reverse of rho = c -
        // M(phi) in project.
        out.y = ProjectionMath.inv_mlfn(m_c - rho, es, m_en);
        out.x = Math.atan2(sign * x, sign * (m_rho0 - y)) / m_n;
        return out;
    }

    @Override
    public boolean hasInverse() {
        return true;
    }

    private double meridianDistance(final double phi) {
        return ProjectionMath.mlfn(phi, Math.sin(phi), Math.cos(phi), m_en);
    }
}
