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
        val d = u130c()
        val ds = List(6) { ColorDrawable(it + 1) }
        // pressed, checked, disabled, focused, selected, then default last
        listOf(d::ᚒ, d::ᦷ, d::ၐ, d::ᦀ, d::ቿ, d::ၡ).forEachIndexed { i, set -> set(ds[i]) }
        d.ᚒ(null)
        assertEquals(ds, listOf(d.ᥰ(), d.ጌ(), d.ᐨ(), d.ᖄ(), d.ᕅ(), d.ၹ()))
        d.state = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed)
        assertSame(ds[0], d.current)
        d.state = intArrayOf()
        assertSame(ds[2], d.current)
        d.state = intArrayOf(android.R.attr.state_enabled)
        assertSame(ds[5], d.current)
    }

    @Test
    fun opacityRules() {
        val s = u1428()
        s.న(0x80336699.toInt())
        assertFalse(s.ٴ)
        s.న(RED, BLUE)
        assertTrue(s.ٴ)
        s.အ(2)
        assertFalse(s.ٴ)
        s.ᅫ(GREEN)
        assertTrue(s.ٴ)
        s.ቿ(1)
        assertFalse(s.ٴ)
        s.ቿ(0)
        s.ᖄ(4f)
        s.న(RED)
        assertFalse(s.ٴ)
        s.ᖄ(0f)
        s.న(RED)
        assertTrue(s.ٴ)
        s.ᖄ(12f)
        assertNotEquals(PixelFormat.OPAQUE, s.newDrawable().opacity)
    }

    @Test
    fun radiiReplaceEachOther() {
        val s = u1428()
        s.ᐨ(FloatArray(8) { 2f })
        s.ᖄ(-4f)
        assertNull(s.`ড়`)
        assertEquals(0f, s.ໆ)
        s.ᖄ(6f)
        s.ᐨ(null)
        assertEquals(0f, s.ໆ)
    }

    @Test
    fun colourListIsKeptApartAndCopied() {
        val s = u1428()
        s.న(GREEN)
        s.న(RED, BLUE)
        assertFalse(s.ቿ)
        assertEquals(0, s.న)
        val copy = u1428(s)
        s.ᥰ[0] = GREEN
        assertEquals(RED, copy.ᥰ[0])
    }

    @Test
    fun newDrawableDrawsItsState() {
        val s = u1428().apply { న(RED); အ(4); ᅫ(BLUE) }
        val d = s.newDrawable()
        assertSame(s, d.constantState)
        assertEquals(PixelFormat.OPAQUE, d.opacity)
        assertEquals(BLUE, draw(d).getPixel(1, 10))
        assertEquals(RED, draw(d).getPixel(10, 10))
        val g = u1428().apply { ᖄ(8f); న(RED, BLUE) }.newDrawable()
        assertEquals(PixelFormat.TRANSLUCENT, g.opacity)
        val b = draw(g)
        assertEquals(0, b.getPixel(0, 0))
        assertTrue(red(b.getPixel(10, 1)) > blue(b.getPixel(10, 1)))
        assertTrue(red(b.getPixel(10, 18)) < blue(b.getPixel(10, 18)))
    }

    private fun draw(d: Drawable) = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        .also { d.setBounds(0, 0, 20, 20); d.draw(Canvas(it)) }
}
