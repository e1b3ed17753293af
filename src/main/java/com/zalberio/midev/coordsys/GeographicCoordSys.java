/*
 * Describes a system on the Earth by a datum, an angular unit, an optional projection and an
 * optional affine transform, and builds the transform between two such systems.
 * createCoordTransform turns each side into a proj4j CoordinateReferenceSystem, and uses a
 * longitude-latitude projection on the datum's ellipsoid when no projection is set. It passes that
 * proj4j transform, with each side's affine transform, to CoordTransform. An affine transform is
 * passed on only for a side that has a projection, so a longitude-latitude system never has one
 * applied.
 */
package com.zalberio.midev.coordsys;

import com.zalberio.midev.coordsys.transform.CoordTransform;

import java.awt.geom.AffineTransform;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.datum.Datum;
import org.locationtech.proj4j.proj.LongLatProjection;
import org.locationtech.proj4j.proj.Projection;
import org.locationtech.proj4j.units.Unit;

/**
 * A coordinate system on the Earth: longitude and latitude on a datum when it has no projection,
 * else the projected coordinates, optionally passed through an affine transform.
 */
public class GeographicCoordSys extends CoordSys {
    private final AffineTransform m_affineTransform;
    private final Datum m_geodeticDatumOperation;
    private final Unit m_angularUnit;
    private final Projection m_projection;

    /**
     * @param name the name; may be null
     * @param unit the unit of the coordinates; may be null
     * @param affineTransform the transform applied to the projected coordinates; may be null
     * @param geodeticDatumOperation the datum
     * @param angularUnit the unit of longitudes and latitudes
     * @param projection the projection, null for longitude and latitude
     */
    public GeographicCoordSys(final String name, final Unit unit, final AffineTransform affineTransform,
            final Datum geodeticDatumOperation, final Unit angularUnit, final Projection projection) {
        super(name, unit);
        m_affineTransform = affineTransform;
        m_geodeticDatumOperation = geodeticDatumOperation;
        m_angularUnit = angularUnit;
        m_projection = projection;
    }

    public AffineTransform getAffineTransform() {
        return m_affineTransform;
    }

    public Datum getGeodeticDatumOperation() {
        return m_geodeticDatumOperation;
    }

    public Unit getAngularUnit() {
        return m_angularUnit;
    }

    public Projection getProjection() {
        return m_projection;
    }

    /**
     * @param target a system on the Earth
     * @return the transform from this system's coordinates to the target's
     * @throws IllegalArgumentException when the target is not on the Earth
     */
    public CoordTransform createCoordTransform(final CoordSys target) {
        // A plain CoordSys has no datum to convert through, so such a target is rejected before
        // any proj4j object is built.
        if (!(target instanceof GeographicCoordSys)) {
            throw new IllegalArgumentException("Cannot transform to a system that is not on the Earth");
        }
        final GeographicCoordSys geographicTarget = (GeographicCoordSys) target;
        return new CoordTransform(new BasicCoordinateTransform(toCoordinateReferenceSystem(),
                geographicTarget.toCoordinateReferenceSystem()), projectedAffineTransform(),
                geographicTarget.projectedAffineTransform());
    }

    /**
     * The affine transform applies to projected coordinates only.
     */
    private AffineTransform projectedAffineTransform() {
        // For a longitude-latitude system the stored affine transform is dropped here even when
        // one was given, so CoordTransform gets null for that side.
        return (m_projection == null) ? null : m_affineTransform;
    }

    private CoordinateReferenceSystem toCoordinateReferenceSystem() {
        Projection projection = m_projection;
        if (projection == null) {
            // A new LongLatProjection is built on every call and must be initialized before proj4j
            // uses it; it dereferences the datum, so a longitude-latitude system with a null datum
            // throws NullPointerException here.
            projection = new LongLatProjection();
            projection.setEllipsoid(m_geodeticDatumOperation.getEllipsoid());
            projection.initialize();
        }
        // The parameter list argument is null and the name may be null; the datum and projection
        // carry everything proj4j needs.
        return new CoordinateReferenceSystem(getName(), null, m_geodeticDatumOperation, projection);
    }
}
