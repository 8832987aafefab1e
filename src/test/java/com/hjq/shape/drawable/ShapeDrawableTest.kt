/*
 * Robolectric tests for ExtendStateListDrawable and ShapeState, run with native graphics so that
 * drawing produces real pixels. They cover which drawable each state set selects, and ShapeState's
 * opacity flag, corner-radius rules, colour copying and the drawable it creates. Each test builds
 * fresh objects, so no state is shared between tests.
 */
package com.hjq.shape.drawable

import android.graphics.*
import android.graphics.Color.*
import android.graphics.drawable.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeDrawableTest {
    @Test
    fun stateListKeepsOneDrawablePerState() {
        val d = ExtendStateListDrawable()
        val ds = List(6) { ColorDrawable(it + 1) }
        // pressed, checked, disabled, focused, selected, then default last
        listOf(
            d::setPressedDrawable, d::setCheckDrawable, d::setDisabledDrawable,
            d::setFocusedDrawable, d::setSelectDrawable, d::setDefaultDrawable
        ).forEachIndexed { i, set -> set(ds[i]) }
        // A null argument must keep the earlier pressed drawable, as the list check below expects
        // ds[0].
        d.setPressedDrawable(null)
        assertEquals(ds, listOf(
            d.pressedDrawable, d.checkDrawable, d.disabledDrawable,
            d.focusedDrawable, d.selectDrawable, d.defaultDrawable
        ))
        d.state = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed)
        assertSame(ds[0], d.current)
        // An empty state set means not enabled, so the disabled drawable wins over the default
        // one.
        d.state = intArrayOf()
        assertSame(ds[2], d.current)
        d.state = intArrayOf(android.R.attr.state_enabled)
        assertSame(ds[5], d.current)
    }

    @Test
    fun opacityRules() {
        val s = ShapeState()
        s.setSolidColor(0x80336699.toInt())
        assertFalse(s.opaque)
        s.setSolidColor(RED, BLUE)
        assertTrue(s.opaque)
        // Once a stroke width is set, opacity depends on a stroke colour; setting GREEN makes the
        // state opaque again.
        s.setStrokeWidth(2)
        assertFalse(s.opaque)
        s.setStrokeColor(GREEN)
        assertTrue(s.opaque)
        // Shape 1 is not opaque, and neither is shape 0 with a non-zero corner radius.
        s.setShape(1)
        assertFalse(s.opaque)
        s.setShape(0)
        s.setCornerRadius(4f)
        s.setSolidColor(RED)
        assertFalse(s.opaque)
        s.setCornerRadius(0f)
        s.setSolidColor(RED)
        assertTrue(s.opaque)
        s.setCornerRadius(12f)
        assertNotEquals(PixelFormat.OPAQUE, s.newDrawable().opacity)
    }

    @Test
    fun radiiReplaceEachOther() {
        val s = ShapeState()
        s.setCornerRadii(FloatArray(8) { 2f })
        s.setCornerRadius(-4f)
        assertNull(s.radiusArray)
        assertEquals(0f, s.radius)
        s.setCornerRadius(6f)
        // Clearing the radii array also resets the single radius, so the earlier 6 is lost.
        s.setCornerRadii(null)
        assertEquals(0f, s.radius)
    }

    @Test
    fun colourListIsKeptApartAndCopied() {
        val s = ShapeState()
        s.setSolidColor(GREEN)
        s.setSolidColor(RED, BLUE)
        assertFalse(s.hasSolidColor)
        assertEquals(0, s.solidColor)
        // The copy must own its colour array: changing the original's first entry leaves the copy
        // at RED.
        val copy = ShapeState(s)
        s.solidColors[0] = GREEN
        assertEquals(RED, copy.solidColors[0])
    }

    @Test
    fun newDrawableDrawsItsState() {
        val s = ShapeState().apply { setSolidColor(RED); setStrokeWidth(4); setStrokeColor(BLUE) }
        val d = s.newDrawable()
        assertSame(s, d.constantState)
        assertEquals(PixelFormat.OPAQUE, d.opacity)
        // The 4-pixel stroke covers x=1, so that pixel shows the stroke colour while the centre
        // shows the fill.
        assertEquals(BLUE, draw(d).getPixel(1, 10))
        assertEquals(RED, draw(d).getPixel(10, 10))
        // Radius 8 leaves the corner pixel transparent. The two colours run from RED at the top to
        // BLUE at the bottom, so the top edge is redder and the bottom edge bluer.
        val g = ShapeState().apply { setCornerRadius(8f); setSolidColor(RED, BLUE) }.newDrawable()
        assertEquals(PixelFormat.TRANSLUCENT, g.opacity)
        val b = draw(g)
        assertEquals(0, b.getPixel(0, 0))
        assertTrue(red(b.getPixel(10, 1)) > blue(b.getPixel(10, 1)))
        assertTrue(red(b.getPixel(10, 18)) < blue(b.getPixel(10, 18)))
    }

    private fun draw(d: Drawable) = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        .also { d.setBounds(0, 0, 20, 20); d.draw(Canvas(it)) }
}
