/*
 * Drawable that adds one setter and one getter per common view state. Each setter calls addState
 * with a fixed static state array, and addState records the drawable in a map keyed by that array
 * so the matching getter can return it. The parent StateListDrawable still decides which drawable
 * shows by matching states in the order they were added, so the order of setter calls matters.
 * NineLotteryFragment calls setSelectDrawable before setDefaultDrawable.
 */
package com.hjq.shape.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

/**
 * StateListDrawable that also remembers the drawable added for each state set.
 */
public class ExtendStateListDrawable extends StateListDrawable {

    // default (no state)
    private static final int[] STATE_DEFAULT = new int[0];
    /**
     * Each set names one attribute, so its drawable matches whenever that state is on, whatever
     * else is. A view that is both pressed and selected gets whichever drawable was added first.
     */
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    private static final int[] STATE_CHECKED = new int[]{android.R.attr.state_checked};
    private static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    private static final int[] STATE_FOCUSED = new int[]{android.R.attr.state_focused};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};

    // drawables that were added, keyed by their state set
    private final HashMap<int[], Drawable> drawableMap = new HashMap<>();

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
        drawableMap.put(stateSet, drawable);
    }

    /** Sets the drawable for the disabled state. */
    public void setDisabledDrawable(Drawable drawable) {
        // The negated attribute matches when the view is not enabled.
        addState(STATE_DISABLED, drawable);
    }

    /** Sets the drawable used when no other state matches. */
    public void setDefaultDrawable(Drawable drawable) {
        // The empty set matches any state. The parent uses the first match in the order states
        // were added, so adding this before others hides them.
        addState(STATE_DEFAULT, drawable);
    }

    /** Returns the drawable used when no other state matches. */
    public Drawable getDefaultDrawable() {
        // Returns null until setDefaultDrawable has been called with a non-null drawable.
        return drawableMap.get(STATE_DEFAULT);
    }

    /** Sets the drawable for the selected state. */
    public void setSelectDrawable(Drawable drawable) {
        // Shows while the view's isSelected() is true, as for the prize cell in
        // NineLotteryFragment.
        addState(STATE_SELECTED, drawable);
    }

    /** Returns the drawable for the checked state. */
    public Drawable getCheckDrawable() {
        // Null unless setCheckDrawable was called with a non-null drawable, because the map is
        // filled only by addState.
        return drawableMap.get(STATE_CHECKED);
    }

    /** Returns the drawable for the disabled state. */
    public Drawable getDisabledDrawable() {
        return drawableMap.get(STATE_DISABLED);
    }

    /** Returns the drawable for the selected state. */
    public Drawable getSelectDrawable() {
        return drawableMap.get(STATE_SELECTED);
    }

    /** Returns the drawable for the focused state. */
    public Drawable getFocusedDrawable() {
        return drawableMap.get(STATE_FOCUSED);
    }

    /** Sets the drawable for the pressed state. */
    public void setPressedDrawable(Drawable drawable) {
        // Matches while the view is pressed, for example during a touch.
        addState(STATE_PRESSED, drawable);
    }

    /** Returns the drawable for the pressed state. */
    public Drawable getPressedDrawable() {
        return drawableMap.get(STATE_PRESSED);
    }

    /** Sets the drawable for the focused state. */
    public void setFocusedDrawable(Drawable drawable) {
        addState(STATE_FOCUSED, drawable);
    }

    /** Sets the drawable for the checked state. */
    public void setCheckDrawable(Drawable drawable) {
        // Only views that report a checked state, such as Checkable ones, ever match this entry.
        addState(STATE_CHECKED, drawable);
    }
}
