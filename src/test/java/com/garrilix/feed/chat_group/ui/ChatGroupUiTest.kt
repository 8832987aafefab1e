/*
 * Tests three chat-group UI pieces in isolation on a plain FragmentActivity, without the server.
 * They are the result fragment that hands the claimed money back, the transition dialog that runs
 * its callback after a timed wait, and the arrived dialog. For the arrived dialog, the order of
 * its two callbacks is checked.
 */
package com.garrilix.feed.chat_group.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupResultFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChatGroupUiTest {
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun resultPageHandsMoneyBack() {
        val activity = activity()
        val fragment = ChatGroupResultFragment()
        // The argument is the take result as JSON, and only hongbao_money is read from it here.
        fragment.arguments = bundleOf("chat_group_take_red_result" to """{"hongbao_money":"0.35"}""")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        activity.findViewById<View>(R.id.tvClose).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Closing sets RESULT_OK with the same money string and finishes the activity.
        assertEquals("0.35", shadowOf(activity).resultIntent.getStringExtra("chat_group_get_money"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun transitionThenAdThenCallback() {
        var done = false
        ADTransitionDialog.showWithTip(activity(), "tip") { done = true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("tip", dialog.findViewById<TextView>(R.id.tvLoading).text)
        assertFalse(done)
        // One second on the main looper's clock is enough for the dialog to close and the callback
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
        assertTrue(done)
    }

    @Test
    fun arrivedWithdrawClosesThenWithdraws() {
        val calls = mutableListOf<String>()
        // The balance shown is the two amounts added together: 1.00 and 0.50 give 1.50.
        ChatGroupRedArrivedDialog.show(activity(), "1.00", "0.50", 100, { calls += "dismiss" }) { calls += "withdraw" }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("余额 1.50元", dialog.findViewById<TextView>(R.id.tvUserMoney).text)
        dialog.findViewById<View>(R.id.tvWithdraw).performClick()
        // Withdraw first dismisses, through onDismiss, and then runs the withdraw callback, in
        // that order.
        assertEquals(listOf("dismiss", "withdraw"), calls)
    }

    @Test
    fun arrivedCloseRunsOnDismissOnly() {
        val calls = mutableListOf<String>()
        ChatGroupRedArrivedDialog.show(activity(), "1.00", "0.50", 100, { calls += "dismiss" }) { calls += "withdraw" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvClose).performClick()
        // Close runs only onDismiss, never the withdraw callback.
        assertEquals(listOf("dismiss"), calls)
    }
}
