/*
 * Moves one position between two coordinate systems in three steps on a local point: undo the
 * source's affine transform, run the proj4j transform, then apply the target's affine transform.
 * The inverse of the source affine is computed once in the constructor, so a singular source
 * transform fails when the object is built rather than on each call.
 */
package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.geometry.DirectPosition;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Transforms positions from one coordinate system to another: undoes the source's affine
 * transform, converts with proj4j, then applies the target's affine transform.
 */
public final class CoordTransform {
    private final CoordinateTransform m_transform;
    private final AffineTransform m_inverseSourceAffine;
    private final AffineTransform m_targetAffine;

    /**
     * @param transform the proj4j transform between the two systems
     * @param sourceAffine the source's affine transform; may be null
     * @param targetAffine the target's affine transform; may be null
     * @throws IllegalArgumentException when the source's affine transform cannot be inverted
     */
    public CoordTransform(final CoordinateTransform transform, final AffineTransform sourceAffine,
            final AffineTransform targetAffine) {
        m_transform = transform;
        try {
            // A null source affine means the input is already in the projection's own coordinates,
            // so no inverse is kept.
            m_inverseSourceAffine = (sourceAffine == null) ? null : sourceAffine.createInverse();
        } catch (final NoninvertibleTransformException e) {
            throw new IllegalArgumentException("The source affine transform cannot be inverted", e);
        }
        m_targetAffine = targetAffine;
    }

    /**
     * @param from the position to transform
     * @param to the position that gets the result; may be from itself
     * @return to
     */
    public DirectPosition transform(final DirectPosition from, final DirectPosition to) {
        // The source coordinates are read once into a local point before anything is written, so
        // to may be the same object as from.
        final Point2D.Double point = new Point2D.Double(from.getX(), from.getY());
        if (m_inverseSourceAffine != null) {
            m_inverseSourceAffine.transform(point, point);
        }
        // The same ProjCoordinate serves as source and destination, so proj4j overwrites it in
        // place.
        final ProjCoordinate coordinate = new ProjCoordinate(point.x, point.y);
        m_transform.transform(coordinate, coordinate);
        point.setLocation(coordinate.x, coordinate.y);
        if (m_targetAffine != null) {
            m_targetAffine.transform(point, point);
        }
        to.setLocation(point.x, point.y);
        return to;
    }
}
