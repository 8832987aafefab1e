/*
 * Gives every app-level test the same start: a fresh default EventBus, AppServer running with its
 * state reset, the app's server URL set to it, and the config loaded. It also offers helpers that
 * move Robolectric's main looper forward until a condition holds and act on the latest dialog.
 * Background replies from the server arrive on other threads, so the helpers poll with short real
 * sleeps instead of idling only once.
 */
package com.garrilix

import android.os.Looper
import android.view.View
import appserver.AppServer
import com.garrilix.common.app.AppConfig
import com.garrilix.feed.MainActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.AppConfigManager

/** Starts the server stand-in on loopback and points the app at it before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @Before
    fun startServer() {
        // A fresh default EventBus, so subscribers left by earlier tests' screens get no events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The URL must be set before AppConfigManager.load runs below, so that the config comes
        // from this server.
        AppConfig.serverUrl = "http://127.0.0.1:${AppServer.start()}/"
        AppServer.reset()
        var loaded = false
        AppConfigManager.load { loaded = true }
        // Tests start only once the config callback has fired.
        idleUntil { loaded }
    }

    /** Idles the main looper until [cond] holds; fails after [timeoutMs]. */
    fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
            Thread.sleep(10)
        }
    }

    /** Clicks the view [id] in the latest dialog, then idles the main looper. */
    fun click(id: Int) {
        // If the latest dialog lacks the view, findViewById returns null and the click throws.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idleUntil { true }
    }

    /** Idles until the latest dialog holds the view [id]. */
    fun waitFor(id: Int) = idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }

    fun launchHome(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup()

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
}
