/*
 * Drives NineLotteryFragment under Robolectric. open() sets the AppConfig flags, shows the
 * fragment as a dialog over a new FragmentActivity and waits until the dialog is showing. Each
 * test then clicks or reads views by id and idles the main looper until the expected result
 * appears. onReward records any RewardEvent that arrives while the test object is registered on
 * the default EventBus.
 */
package com.garrilix.feed.ui.fragment

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import appserver.AppServer
import com.garrilix.AppTestBase
import com.garrilix.common.app.AppConfig
import com.garrilix.feed.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.RewardEvent
import java.time.Duration

class NineLotteryFragmentTest : AppTestBase() {
    private var event: RewardEvent? = null

    @Subscribe
    fun onReward(e: RewardEvent) {
        event = e
    }

    /**
     * The flags are set before the fragment exists so that its views are built from them; each
     * call uses a new host activity.
     */
    private fun open(vip: Boolean = false, countdown: Boolean = false): NineLotteryFragment {
        AppConfig.vip = vip
        AppConfig.countdownEnabled = countdown
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return NineLotteryFragment.newInstance().apply {
            showDialog(host.supportFragmentManager)
            idleUntil { dialog?.isShowing == true }
        }
    }

    private fun NineLotteryFragment.v(id: Int) = requireView().findViewById<View>(id)

    private fun NineLotteryFragment.back() =
        requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun drawShowsPrizeThenBackCloses() {
        // AppServer's lottery route refuses a draw while userVideoNum is below videoNum. Once they
        // match, it pays 10 × (cell + 1) cents and zeroes the progress; for example, cell 4 pays
        // 50 cents.
        AppServer.state.userVideoNum = AppServer.state.videoNum
        var refreshed = false
        val f = open().apply { setCallback { refreshed = true } }
        assertTrue(AppConfig.isDialogShowing())
        // A back press before any draw must not close the dialog; idling first makes sure a posted
        // dismissal would be seen.
        f.back()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(f.isAdded)
        f.v(R.id.btnDraw).performClick()
        idleUntil { refreshed }
        val grid = f.v(R.id.grid) as ViewGroup
        // single() fails unless exactly one of the nine cells is selected.
        val won = (0 until 9).map { grid.getChildAt(it) as TextView }.single { it.isSelected }
        assertEquals("恭喜获得 ${won.text} 元", (f.v(R.id.tvPrize) as TextView).text)
        f.back()
        idleUntil { !f.isAdded }
        assertFalse(AppConfig.isDialogShowing())
    }

    @Test
    fun refusedDrawToastsAndAllowsRetry() {
        val f = open()
        f.v(R.id.btnDraw).performClick()
        // With the video progress left short, the draw is refused with this message, and the
        // button must stay enabled so the user can retry.
        idleUntil { latestToast() == "进度未满" }
        assertTrue(f.v(R.id.btnDraw).isEnabled)
    }

    @Test
    fun expressAdUnlessVip() {
        // ExpressAdPresenter.showAd adds one empty view, so a single child means the ad was shown;
        // a VIP user gets none.
        val ad = open().v(R.id.tt_express_container) as ViewGroup
        assertEquals(1, ad.childCount)
        val vipAd = open(vip = true).v(R.id.tt_express_container) as ViewGroup
        assertEquals(View.INVISIBLE, vipAd.visibility)
        assertEquals(0, vipAd.childCount)
    }

    @Test
    fun closeCountdown() {
        val f = open(countdown = true)
        val tv = f.v(R.id.closeCountDownTv) as TextView
        assertEquals(View.INVISIBLE, f.v(R.id.closeButton).visibility)
        assertEquals("3", tv.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(View.VISIBLE, f.v(R.id.closeButton).visibility)
        assertEquals(View.GONE, tv.visibility)
    }

    @Test
    fun fullRewardErrorCloses() {
        EventBus.getDefault().register(this)
        var closed = false
        val f = open().apply { setCloseListener { closed = true } }
        f.onRewardError("other")
        assertNull(event)
        f.onRewardError("RewardVideoErrorFull")
        // The test object is unregistered before the asserts, so a failing assert can't leave it
        // subscribed to the shared bus.
        EventBus.getDefault().unregister(this)
        assertTrue(closed)
        assertEquals("NineLotteryFragment", event?.tag)
        idleUntil { !f.isAdded }
    }

    @Test
    fun showAfterStateSavedForceShows() {
        // The host is stopped, so its state is already saved and DialogFragment.show would throw
        // IllegalStateException here; showDialog is still expected to get the dialog showing once
        // the activity resumes.
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup().pause().stop()
        val f = NineLotteryFragment.newInstance()
        f.showDialog(c.get().supportFragmentManager)
        c.start().resume()
        idleUntil { f.dialog?.isShowing == true }
    }
}
