/*
 * Read-and-write settings for drawing a raster: brightness, contrast, grayscale, an optional
 * transparent colour and an opacity, with RasterStyle as the field-backed implementation.
 */
package com.zalberio.midev.style;

import java.awt.Color;

/**
 * How a raster is drawn.
 */
public interface IRasterStyle {

    int getBrightness();

    /**
     * In the reader tests, a TAB line RasterStyle 1 70 gives 70 here.
     */
    void setBrightness(int brightness);

    int getContrast();

    void setContrast(int contrast);

    boolean isRenderGrayscale();

    void setRenderGrayscale(boolean renderGrayscale);

    boolean isTransparentColorEnabled();

    void setTransparentColorEnabled(boolean transparentColorEnabled);

    /**
     * @return the colour drawn as transparent when that is enabled
     */
    Color getTransparentColor();

    void setTransparentColor(Color transparentColor);

    /**
     * @return the opacity, from 0 (transparent) to 1 (opaque)
     */
    double getOpacity();

    /**
     * In the reader tests, a TAB line RasterStyle 8 51 gives 0.2.
     */
    void setOpacity(double opacity);
}
