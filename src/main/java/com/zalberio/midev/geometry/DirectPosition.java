/*
 * Mutable pair of doubles that serves both as an input and, through setLocation, as the output
 * holder of a coordinate transform; nothing checks the values, so NaN or infinities are stored as
 * given.
 */
package com.zalberio.midev.geometry;

/**
 * A position given by its two coordinates. A coordinate transform writes its result into the
 * position it is given.
 */
public final class DirectPosition {
    private double m_x;
    private double m_y;

    public DirectPosition(final double x, final double y) {
        m_x = x;
        m_y = y;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    /**
     * Overwrites both coordinates at once, and every holder of this same object sees the change,
     * including lists that share it.
     */
    public void setLocation(final double x, final double y) {
        m_x = x;
        m_y = y;
    }

    @Override
    public String toString() {
        // x 1 and y 2.5 print as (1.0, 2.5).
        return "(" + m_x + ", " + m_y + ")";
    }
}
