/*
 * Holds one mosaic layer's settings as public mutable fields: the constructor sets the shape and
 * grid step, and callers assign the rest directly before handing the layer to rendering.
 */
package io.garveria.bura;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One layer of a mosaic: the tile shape, the grid step and how each sample is coloured.
 * Unset fields draw opaque tiles one grid step wide on an unshifted grid, with dominant colour off.
 */
public class PixelateLayer {

    public enum Shape {
        Square, Circle, Diamond
    }

    @NonNull
    public Shape shape;
    /** The grid step in source pixels. */
    public float resolution;
    /** The tile width; null draws each tile one grid step wide. */
    @Nullable
    public Float size;
    public float offsetX;
    public float offsetY;
    /** Scales each sample's alpha. */
    public float alpha = 1;
    public boolean enableDominantColor;

    /**
     * Leaves size null, both offsets 0, alpha 1 and dominant colour off, which gives the defaults
     * the class comment describes.
     */
    public PixelateLayer(@NonNull Shape shape, float resolution) {
        this.shape = shape;
        this.resolution = resolution;
    }
}
