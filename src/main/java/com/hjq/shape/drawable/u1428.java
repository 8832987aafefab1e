package com.hjq.shape.drawable;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Constant state from which {@link u1079} drawables are created.
 */
public class u1428 extends Drawable.ConstantState {

    public float[] ၐ;
    public int[] ၡ;
    public float[] ᦀ;
    public int[] ᦷ;
    public int ၹ = 0;
    public int ᐨ = 0;
    public ShapeGradientOrientation ᖄ = ShapeGradientOrientation.TOP_BOTTOM;
    /**
     * -1 means unset; the opacity check treats only values above 0 as a stroke.
     */
    public int ᅫ = -1;                      // stroke width
    public int ᄒ = -1;
    public int ᖲ = -1;
    public float ߍ = 0.5f;
    public float ᇲ = 0.5f;
    public float ጠ = 0.5f;
    public int ጌ;                           // changing configurations
    public int[] ᥰ;                         // solid colours when more than one is set
    public int[] ᕅ;                         // stroke colours when more than one is set
    public float[] ᚒ;
    public boolean ቿ;                       // solid uses a single colour
    public boolean ট;                       // stroke uses a single colour
    public int న;                           // single solid colour
    public int ᚅ;                           // single stroke colour
    public float အ;
    public float ܔ;
    public float ໆ;                         // corner radius
    public float[] ড়;                        // per-corner radii
    public Rect ᆥ;
    public float ᡑ;
    public float ߢ;
    public int ቄ;
    public int ន;
    public boolean ᩌ;
    public boolean ლ;
    public boolean ٴ;                       // whether the drawable is fully opaque
    public int ᖸ;
    public int ᘘ;
    public int ጩ;
    public int ਖ;

    public u1428() {
    }

    /**
     * Arrays and the Rect are copied so each state can be changed without affecting the other.
     */
    public u1428(u1428 orig) {
        ጌ = orig.ጌ;

        ၹ = orig.ၹ;
        ᐨ = orig.ᐨ;
        ᖄ = orig.ᖄ;

        if (orig.ᥰ != null) {
            ᥰ = orig.ᥰ.clone();
        }

        if (orig.ᕅ != null) {
            ᕅ = orig.ᕅ.clone();
        }

        if (orig.ᚒ != null) {
            ᚒ = orig.ᚒ.clone();
        }

        ቿ = orig.ቿ;
        ট = orig.ট;
        న = orig.న;
        ᅫ = orig.ᅫ;
        ᚅ = orig.ᚅ;
        အ = orig.အ;
        ܔ = orig.ܔ;
        ໆ = orig.ໆ;
        if (orig.ড় != null) {
            ড় = orig.ড়.clone();
        }

        if (orig.ᆥ != null) {
            ᆥ = new Rect(orig.ᆥ);
        }

        ᄒ = orig.ᄒ;
        ᖲ = orig.ᖲ;
        ᡑ = orig.ᡑ;
        ߢ = orig.ߢ;
        ቄ = orig.ቄ;
        ន = orig.ន;

        ߍ = orig.ߍ;
        ᇲ = orig.ᇲ;
        ጠ = orig.ጠ;

        ᩌ = orig.ᩌ;
        ლ = orig.ლ;

        ٴ = orig.ٴ;
        ᖸ = orig.ᖸ;
        ᘘ = orig.ᘘ;
        ጩ = orig.ጩ;
        ਖ = orig.ਖ;
    }

    /**
     * Recomputes whether the drawable is fully opaque.
     */
    private void ጌ() {
        // Any nonzero ၹ counts as not opaque, whatever the colours are.
        if (ၹ != 0) {
            ٴ = false;
            return;
        }
        // rounded corners leave transparent areas
        if (ໆ > 0 || ড় != null) {
            ٴ = false;
            return;
        }
        // With a stroke colour list, ᚅ is TRANSPARENT. So any positive width returns false here
        // before the list is looked at.
        if (ᅫ > 0 && !ၹ(ᚅ)) {
            ٴ = false;
            return;
        }
        // A single solid colour decides the result alone, so no stroke colours are checked after
        // it.
        if (ቿ) {
            ٴ = ၹ(న);
            return;
        }
        if (ᥰ != null) {
            for (final int color : ᥰ) {
                if (!ၹ(color)) {
                    ٴ = false;
                    return;
                }
            }
        }
        // Reached only when solid colours are a list or unset. A single stroke colour then decides
        // the result.
        if (ট) {
            ٴ = ၹ(ᚅ);
            return;
        }
        if (ᕅ != null) {
            for (final int color : ᕅ) {
                if (!ၹ(color)) {
                    ٴ = false;
                    return;
                }
            }
        }
        // Nothing set at all also counts as opaque.
        ٴ = true;
    }

    /**
     * Returns whether the colour's alpha is 0xff.
     */
    private static boolean ၹ(final int color) {
        // Example: 0xFF336699 >> 24 sign-extends to -1, and & 0xff gives 255, so it is opaque.
        // 0x80336699 gives 0x80, so it is not.
        return ((color >> 24) & 0xff) == 0xff;
    }

    @Override
    public int getChangingConfigurations() {
        return ጌ;
    }

    @Override
    public Drawable newDrawable() {
        // Both overloads ignore Resources and hand this same state object to the new drawable.
        return new u1079(this);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new u1079(this);
    }

    public void ট(int width, int height) {
        this.ᄒ = width;
        this.ᖲ = height;
    }

    /**
     * Sets the solid colours; a single colour is kept apart from a colour list.
     */
    public void న(int... colors) {
        // Null means one transparent colour, which the opacity check reads as not opaque.
        if (colors == null) {
            న = Color.TRANSPARENT;
            ቿ = true;
            ጌ();
            return;
        }
        if (colors.length == 1) {
            ቿ = true;
            న = colors[0];
            ᥰ = null;
        } else {
            ቿ = false;
            న = Color.TRANSPARENT;
            // The caller's array is stored, not copied, so later writes to it change this state.
            ᥰ = colors;
        }
        ጌ();
    }

    /**
     * Sets the stroke width in pixels.
     */
    public void အ(int width) {
        // Stroke width affects the opacity check, so it is recomputed.
        this.ᅫ = width;
        ጌ();
    }

    public void ၐ(int value) {
        this.ጩ = value;
    }

    public void ၡ(int value) {
        this.ᘘ = value;
    }

    /**
     * Sets the stroke colours; a single colour is kept apart from a colour list.
     */
    public void ᅫ(int... colors) {
        if (colors == null) {
            ᚅ = Color.TRANSPARENT;
            ট = true;
            ጌ();
            return;
        }
        if (colors.length == 1) {
            ট = true;
            ᚅ = colors[0];
            ᕅ = null;
        } else {
            ট = false;
            ᚅ = Color.TRANSPARENT;
            ᕅ = colors;
        }
        ጌ();
    }

    public void ቿ(int value) {
        this.ၹ = value;
        ጌ();
    }

    /**
     * Sets the radius of each corner; {@code null} also clears the common corner radius.
     */
    public void ᐨ(float[] radii) {
        this.ড় = radii;
        // Null clears both forms of radius, leaving square corners.
        if (radii == null) {
            this.ໆ = 0;
        }
        ጌ();
    }

    public void ᕅ(float value) {
        this.ጠ = value;
    }

    /**
     * Sets one radius for all corners; negative values become 0.
     */
    public void ᖄ(float radius) {
        // Example: -4 is stored as 0. Per-corner radii are dropped so this value applies to all
        // corners.
        if (radius < 0) {
            radius = 0;
        }
        this.ໆ = radius;
        this.ড় = null;
        ጌ();
    }

    public void ᚅ(float first, float second) {
        this.အ = first;
        this.ܔ = second;
        ጌ();
    }

    public void ᚒ(int value) {
        this.ᖸ = value;
    }

    public void ᥰ(float x, float y) {
        this.ߍ = x;
        this.ᇲ = y;
    }

    public void ᦀ(int value) {
        this.ਖ = value;
    }

    public void ᦷ(int value) {
        this.ᐨ = value;
    }
}
