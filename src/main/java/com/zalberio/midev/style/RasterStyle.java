/*
 * Field-backed raster style: each getter returns what its setter last stored, with no range checks
 * or clamping, and a new instance holds the starting values.
 */
package com.zalberio.midev.style;

import java.awt.Color;

/**
 * A raster style that starts at brightness 50, contrast 50, in colour, with no transparent colour
 * and fully opaque.
 */
public class RasterStyle implements IRasterStyle {
    /**
     * A TAB raster with no RasterStyle 1 line keeps this 50, as the grid test expects.
     */
    private int m_brightness = 50;
    private int m_contrast = 50;
    private boolean m_renderGrayscale;
    private boolean m_transparentColorEnabled;
    /**
     * Null until it is set, even though transparency starts disabled.
     */
    private Color m_transparentColor;
    /**
     * 1.0 is the opaque end of the 0 to 1 range that the interface states.
     */
    private double m_opacity = 1.0;

    @Override
    public int getBrightness() {
        return m_brightness;
    }

    @Override
    public void setBrightness(final int brightness) {
        // Stored as given, with no check against any range.
        m_brightness = brightness;
    }

    @Override
    public int getContrast() {
        return m_contrast;
    }

    @Override
    public void setContrast(final int contrast) {
        m_contrast = contrast;
    }

    @Override
    public boolean isRenderGrayscale() {
        return m_renderGrayscale;
    }

    @Override
    public void setRenderGrayscale(final boolean renderGrayscale) {
        m_renderGrayscale = renderGrayscale;
    }

    @Override
    public boolean isTransparentColorEnabled() {
        return m_transparentColorEnabled;
    }

    @Override
    public void setTransparentColorEnabled(final boolean transparentColorEnabled) {
        // Enabling transparency does not set a colour, so getTransparentColor may still return
        // null.
        m_transparentColorEnabled = transparentColorEnabled;
    }

    @Override
    public Color getTransparentColor() {
        return m_transparentColor;
    }

    @Override
    public void setTransparentColor(final Color transparentColor) {
        m_transparentColor = transparentColor;
    }

    @Override
    public double getOpacity() {
        return m_opacity;
    }

    @Override
    public void setOpacity(final double opacity) {
        // Values outside 0 to 1 are stored unchanged.
        m_opacity = opacity;
    }
}
