package com.hjq.shape.drawable;

/**
 * Direction of a gradient, as start and end points in fractions of the bounds.
 */
public enum ShapeGradientOrientation {
    TOP_BOTTOM(0, 0, 0, 1),
    BOTTOM_TOP(0, 1, 0, 0),
    LEFT_RIGHT(0, 0, 1, 0),
    RIGHT_LEFT(1, 0, 0, 0);

    final float x0, y0, x1, y1;

    ShapeGradientOrientation(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }
}
