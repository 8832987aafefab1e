/*
 * Renders the home screen once under native graphics and dumps its visible text and a PNG. It
 * waits up to 10 seconds for the group list to fill, then lays out the window at a fixed 1080x1920
 * size before drawing.
 */
package com.garrilix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrilix.feed.R
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the host's part only. Starts the server stand-in, launches the launcher activity,
 * prints what the first screen shows and writes target/home.png. Not part of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLaunch : AppTestBase() {
    @Test
    fun launch() {
        val activity = launchHome().get()
        // The list fills only after the network load has finished, so the wait is longer here than
        // the default 5 seconds.
        idleUntil(10000) { (activity.findViewById<RecyclerView>(R.id.rvRedPaper)?.adapter?.itemCount ?: 0) > 0 }
        val root = activity.window.decorView
        // Measures and lays out by hand at exact sizes, so the text dump and the bitmap both come
        // from a 1080x1920 layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("First screen shows:")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The file is written relative to the working directory, and the target directory must
        // already exist.
        File("target/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/home.png")
    }

    /**
     * Walks the view tree depth first, skipping whole subtrees that are not VISIBLE and printing
     * non-blank TextView text in layout order.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
