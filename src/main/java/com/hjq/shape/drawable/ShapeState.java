package com.hjq.shape.drawable;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Constant state from which {@link ShapeDrawable} drawables are created.
 */
public class ShapeState extends Drawable.ConstantState {

    public float[] tempSolidPositions;
    public int[] tempSolidColors;
    public float[] tempStrokePositions;
    public int[] tempStrokeColors;
    public int shapeType = GradientDrawable.RECTANGLE;
    public int gradientType = GradientDrawable.LINEAR_GRADIENT;
    public ShapeGradientOrientation gradientOrientation = ShapeGradientOrientation.TOP_BOTTOM;
    /**
     * -1 means unset; the opacity check treats only values above 0 as a stroke.
     */
    public int strokeWidth = -1;
    public int width = -1;
    public int height = -1;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float gradientRadius = 0.5f;
    public int changingConfigurations;
    public int[] solidColors;               // solid colours when more than one is set
    public int[] strokeColors;              // stroke colours when more than one is set
    public float[] positions;
    public boolean hasSolidColor;           // solid uses a single colour
    public boolean hasStrokeColor;          // stroke uses a single colour
    public int solidColor;                  // single solid colour
    public int strokeColor;                 // single stroke colour
    public float strokeDashWidth;
    public float strokeDashGap;
    public float radius;
    public float[] radiusArray;             // per-corner radii
    public Rect padding;
    public float innerRadiusRatio;
    public float thicknessRatio;
    public int innerRadius;
    public int thickness;
    public boolean useLevel;
    public boolean useLevelForShape;
    public boolean opaque;                  // whether the drawable is fully opaque
    public int shadowSize;
    public int shadowColor;
    public int shadowOffsetX;
    public int shadowOffsetY;

    public ShapeState() {
    }

    /**
     * Arrays and the Rect are copied so each state can be changed without affecting the other.
     */
    public ShapeState(ShapeState orig) {
        changingConfigurations = orig.changingConfigurations;

        shapeType = orig.shapeType;
        gradientType = orig.gradientType;
        gradientOrientation = orig.gradientOrientation;

        if (orig.solidColors != null) {
            solidColors = orig.solidColors.clone();
        }

        if (orig.strokeColors != null) {
            strokeColors = orig.strokeColors.clone();
        }

        if (orig.positions != null) {
            positions = orig.positions.clone();
        }

        hasSolidColor = orig.hasSolidColor;
        hasStrokeColor = orig.hasStrokeColor;
        solidColor = orig.solidColor;
        strokeWidth = orig.strokeWidth;
        strokeColor = orig.strokeColor;
        strokeDashWidth = orig.strokeDashWidth;
        strokeDashGap = orig.strokeDashGap;
        radius = orig.radius;
        if (orig.radiusArray != null) {
            radiusArray = orig.radiusArray.clone();
        }

        if (orig.padding != null) {
            padding = new Rect(orig.padding);
        }

        width = orig.width;
        height = orig.height;
        innerRadiusRatio = orig.innerRadiusRatio;
        thicknessRatio = orig.thicknessRatio;
        innerRadius = orig.innerRadius;
        thickness = orig.thickness;

        centerX = orig.centerX;
        centerY = orig.centerY;
        gradientRadius = orig.gradientRadius;

        useLevel = orig.useLevel;
        useLevelForShape = orig.useLevelForShape;

        opaque = orig.opaque;
        shadowSize = orig.shadowSize;
        shadowColor = orig.shadowColor;
        shadowOffsetX = orig.shadowOffsetX;
        shadowOffsetY = orig.shadowOffsetY;
    }

    /**
     * Recomputes whether the drawable is fully opaque.
     */
    private void computeOpacity() {
        // Any shape but a rectangle counts as not opaque, whatever the colours are.
        if (shapeType != GradientDrawable.RECTANGLE) {
            opaque = false;
            return;
        }
        // rounded corners leave transparent areas
        if (radius > 0 || radiusArray != null) {
            opaque = false;
            return;
        }
        // With a stroke colour list, strokeColor is TRANSPARENT. So any positive width returns false
        // here before the list is looked at.
        if (strokeWidth > 0 && !isOpaque(strokeColor)) {
            opaque = false;
            return;
        }
        // A single solid colour decides the result alone, so no stroke colours are checked after
        // it.
        if (hasSolidColor) {
            opaque = isOpaque(solidColor);
            return;
        }
        if (solidColors != null) {
            for (final int color : solidColors) {
                if (!isOpaque(color)) {
                    opaque = false;
                    return;
                }
            }
        }
        // Reached only when solid colours are a list or unset. A single stroke colour then decides
        // the result.
        if (hasStrokeColor) {
            opaque = isOpaque(strokeColor);
            return;
        }
        if (strokeColors != null) {
            for (final int color : strokeColors) {
                if (!isOpaque(color)) {
                    opaque = false;
                    return;
                }
            }
        }
        // Nothing set at all also counts as opaque.
        opaque = true;
    }

    /**
     * Returns whether the colour's alpha is 0xff.
     */
    private static boolean isOpaque(final int color) {
        // Example: 0xFF336699 >> 24 sign-extends to -1, and & 0xff gives 255, so it is opaque.
        // 0x80336699 gives 0x80, so it is not.
        return ((color >> 24) & 0xff) == 0xff;
    }

    @Override
    public int getChangingConfigurations() {
        return changingConfigurations;
    }

    @Override
    public Drawable newDrawable() {
        // Both overloads ignore Resources and hand this same state object to the new drawable.
        return new ShapeDrawable(this);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new ShapeDrawable(this);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets the solid colours; a single colour is kept apart from a colour list.
     */
    public void setSolidColor(int... colors) {
        // Null means one transparent colour, which the opacity check reads as not opaque.
        if (colors == null) {
            solidColor = Color.TRANSPARENT;
            hasSolidColor = true;
            computeOpacity();
            return;
        }
        if (colors.length == 1) {
            hasSolidColor = true;
            solidColor = colors[0];
            solidColors = null;
        } else {
            hasSolidColor = false;
            solidColor = Color.TRANSPARENT;
            // The caller's array is stored, not copied, so later writes to it change this state.
            solidColors = colors;
        }
        computeOpacity();
    }

    /**
     * Sets the stroke width in pixels.
     */
    public void setStrokeWidth(int width) {
        // Stroke width affects the opacity check, so it is recomputed.
        this.strokeWidth = width;
        computeOpacity();
    }

    public void setShadowOffsetX(int value) {
        this.shadowOffsetX = value;
    }

    public void setShadowColor(int value) {
        this.shadowColor = value;
    }

    /**
     * Sets the stroke colours; a single colour is kept apart from a colour list.
     */
    public void setStrokeColor(int... colors) {
        if (colors == null) {
            strokeColor = Color.TRANSPARENT;
            hasStrokeColor = true;
            computeOpacity();
            return;
        }
        if (colors.length == 1) {
            hasStrokeColor = true;
            strokeColor = colors[0];
            strokeColors = null;
        } else {
            hasStrokeColor = false;
            strokeColor = Color.TRANSPARENT;
            strokeColors = colors;
        }
        computeOpacity();
    }

    public void setShape(int value) {
        this.shapeType = value;
        computeOpacity();
    }

    /**
     * Sets the radius of each corner; {@code null} also clears the common corner radius.
     */
    public void setCornerRadii(float[] radii) {
        this.radiusArray = radii;
        // Null clears both forms of radius, leaving square corners.
        if (radii == null) {
            this.radius = 0;
        }
        computeOpacity();
    }

    public void setGradientRadius(float value) {
        this.gradientRadius = value;
    }

    /**
     * Sets one radius for all corners; negative values become 0.
     */
    public void setCornerRadius(float radius) {
        // Example: -4 is stored as 0. Per-corner radii are dropped so this value applies to all
        // corners.
        if (radius < 0) {
            radius = 0;
        }
        this.radius = radius;
        this.radiusArray = null;
        computeOpacity();
    }

    public void setStrokeDash(float dashWidth, float dashGap) {
        this.strokeDashWidth = dashWidth;
        this.strokeDashGap = dashGap;
        computeOpacity();
    }

    public void setShadowSize(int value) {
        this.shadowSize = value;
    }

    public void setGradientCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setShadowOffsetY(int value) {
        this.shadowOffsetY = value;
    }

    public void setGradientType(int value) {
        this.gradientType = value;
    }
}
