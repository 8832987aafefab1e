package com.hjq.shape.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

/**
 * StateListDrawable that also remembers the drawable added for each state set.
 */
public class u130c extends StateListDrawable {

    // default (no state)
    private static final int[]  ᥰ = new int[0];
    // pressed
    private static final int[]  ᕅ = new int[]{android.R.attr.state_pressed};
    // checked
    private static final int[]  ᦷ = new int[]{android.R.attr.state_checked};
    // disabled
    private static final int[]  ၡ = new int[]{-android.R.attr.state_enabled};
    // focused
    private static final int[]  ၐ = new int[]{android.R.attr.state_focused};
    // selected
    private static final int[]  ᦀ = new int[]{android.R.attr.state_selected};

    // drawables that were added, keyed by their state set
    private final HashMap<int[], Drawable> ᖄ = new HashMap<>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        // A null drawable still reaches the parent list but leaves the map alone, so an earlier
        // drawable for the same state keeps being returned by the getters.
        if (drawable == null) {
            return;
        }
        // Array keys hash by identity, so only the same static state arrays used by the getters
        // find this entry. An equal but separate array passed in from outside is stored as its own
        // key.
        ᖄ.put(stateSet, drawable);
    }

    /** Sets the drawable for the disabled state. */
    public void ၐ(Drawable drawable) {
        // The negated attribute matches when the view is not enabled.
        addState(ၡ, drawable);
    }

    /** Sets the drawable used when no other state matches. */
    public void ၡ(Drawable drawable) {
        // The empty set matches any state. The parent uses the first match in the order states
        // were added, so adding this before others hides them.
        addState(ᥰ, drawable);
    }

    /** Returns the drawable used when no other state matches. */
    public Drawable ၹ() {
        // Returns null until ၡ has been called with a non-null drawable.
        return ᖄ.get(ᥰ);
    }

    /** Sets the drawable for the selected state. */
    public void ቿ(Drawable drawable) {
        addState(ᦀ, drawable);
    }

    /** Returns the drawable for the checked state. */
    public Drawable ጌ() {
        return ᖄ.get(ᦷ);
    }

    /** Returns the drawable for the disabled state. */
    public Drawable ᐨ() {
        return ᖄ.get(ၡ);
    }

    /** Returns the drawable for the selected state. */
    public Drawable ᕅ() {
        return ᖄ.get(ᦀ);
    }

    /** Returns the drawable for the focused state. */
    public Drawable ᖄ() {
        return ᖄ.get(ၐ);
    }

    /** Sets the drawable for the pressed state. */
    public void ᚒ(Drawable drawable) {
        addState(ᕅ, drawable);
    }

    /** Returns the drawable for the pressed state. */
    public Drawable ᥰ() {
        return ᖄ.get(ᕅ);
    }

    /** Sets the drawable for the focused state. */
    public void ᦀ(Drawable drawable) {
        addState(ၐ, drawable);
    }

    /** Sets the drawable for the checked state. */
    public void ᦷ(Drawable drawable) {
        addState(ᦷ, drawable);
    }
}
