/*
 * Checks the home screen hosted by MainActivity against AppServer: user info, the group list,
 * error and retry, opening groups, the first-entry jump, withdrawal, and the service and settings
 * links. The home helper launches the activity and waits for the list to fill. Unless a test asks
 * for the first-entry path, it marks the app as already entered so that no automatic jump starts.
 * assertChatGroupOpened takes the next started intent and checks that it carries ChatGroupFragment
 * with the expected type, name and legal-jump flag.
 */
package com.garrilix.feed.ui.fragment

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.common.withdraw.R as W
import com.garrilix.AppTestBase
import com.garrilix.common.app.AppConfig
import com.garrilix.common.event.UserInfoEvent
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.ui.fragment.ChatGroupFragment
import com.garrilix.feed.ui.adapter.RedPaperAdapter
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AppConfigManager
import unnamed.SPUtils

class FeedHomeFragmentTest : AppTestBase() {
    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rvRedPaper)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun view(a: Activity, id: Int) = a.findViewById<View>(id)

    private fun home(firstEntry: Boolean = false): Activity {
        // Without this flag the first launch jumps to a group by itself, which would add an intent
        // to the queue that tests read.
        if (!firstEntry) SPUtils.putBoolean("KEY_IS_FIRST_ENTER", false)
        val a = launchHome().get()
        idleUntil { (list(a).adapter?.itemCount ?: 0) > 0 }
        return a
    }

    private fun assertChatGroupOpened(a: Activity, type: Int, name: String) {
        // Peeks first so the wait does not consume the intent, then takes it.
        idleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(BaseReplaceFragmentActivity::class.java.name, intent.component!!.className)
        assertEquals(ChatGroupFragment::class.java.name, intent.getStringExtra("fragment_class"))
        val args = intent.getBundleExtra("fragment_args")!!
        assertEquals(type, args.getInt("chat_group_type"))
        assertEquals(name, args.getString("chat_group_name"))
        assertTrue(args.getBoolean("chat_group_is_legal_jump"))
    }

    @Test
    fun homeShowsUserAndGroupsAndReloadsOnUserInfoEvent() {
        AppServer.state.money = 1234
        val a = home()
        assertEquals("游客", text(a, R.id.tvName))
        // 1234 cents show as 12.34. The server returns 3 groups.
        assertEquals("12.34", text(a, R.id.tvMoney))
        assertEquals(3, list(a).adapter!!.itemCount)
        assertTrue(view(a, R.id.tvKefu).isShown)
        // Waits for the home screen's request that sets xryd, so that the reload below is not
        // mixed up with the first load.
        idleUntil { AppServer.state.xryd }
        AppServer.state.name = "小明"
        EventBus.getDefault().post(UserInfoEvent())
        idleUntil { text(a, R.id.tvName) == "小明" }
    }

    @Test
    fun failedLoadShowsErrorAndRetryReloads() {
        val url = AppConfig.serverUrl
        AppConfig.serverUrl = "http://127.0.0.1:1/"
        val a = launchHome().get()
        // The error view shows and the main group is hidden. Retrying after restoring the URL
        // brings back the 3 groups.
        idleUntil { view(a, R.id.llError).isShown }
        assertFalse(view(a, R.id.gpMain).isShown)
        AppConfig.serverUrl = url
        view(a, R.id.tvRetry).performClick()
        idleUntil { list(a).adapter!!.itemCount == 3 && view(a, R.id.gpMain).isShown }
        assertFalse(view(a, R.id.llError).isShown)
    }

    @Test
    fun tapGroupMarksItAndOpensItsChatGroup() {
        val a = home()
        // Lays out the list by hand so that position 1 has a view holder.
        list(a).measure(0, 0)
        list(a).layout(0, 0, 1000, 2000)
        list(a).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The tapped item is marked as clicked, and the group at position 1 opens with type 2.
        assertTrue((list(a).adapter as RedPaperAdapter).data[1].click)
        assertChatGroupOpened(a, 2, "红包雨群")
    }

    @Test
    fun firstEntryJumpsOncePerInstallAfterDailyAd() {
        AppServer.state.cpadHome = 1
        assertChatGroupOpened(home(true), 1, "新人福利群")
        // The first entry records the time of the daily home ad. A second launch on the same
        // install starts nothing.
        assertTrue(SPUtils.getLong("DDYL_LAST_MAIN_AD_TIME") > 0)
        val b = home(true)
        assertNull(shadowOf(b).nextStartedActivity)
    }

    @Test
    fun withdrawShowsEntryPopupAndHomeReloadsAfterWithdrawal() {
        AppServer.state.money = 500
        AppServer.state.bound += setOf(1, 2)
        val a = home()
        view(a, R.id.tvWithdraw).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The pay-type and withdraw dialogs are clicked through in order. A balance of 500 cents
        // with both types bound goes straight to payment.
        listOf(W.id.alipay_item, W.id.confirm_btn, W.id.btn_withdraw).forEach(::click)
        waitFor(W.id.money_tv)
        click(W.id.confirm_btn)
        // After confirming, home reloads and shows the emptied balance as 0.0.
        idleUntil { text(a, R.id.tvMoney) == "0.0" }
    }

    @Test
    fun kefuOpensWebViewAndSettingOpensUserSetting() {
        val a = home()
        view(a, R.id.tvKefu).performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The URL and title come from the server config.
        assertEquals("https://example.com/kefu", web.getStringExtra("url"))
        assertEquals("人工客服", web.getStringExtra("title"))
        view(a, R.id.tvSetting).performClick()
        assertEquals(UserSettingFragment::class.java.name, shadowOf(a).nextStartedActivity.getStringExtra("fragment_class"))
    }

    @Test
    fun kefuHiddenWithoutUrl() {
        // An empty service URL hides the entry.
        AppServer.state.kefu = ""
        assertFalse(view(home(), R.id.tvKefu).isShown)
    }

    @Test
    fun wechatLoginFailureToastsThenEntryGoesOn() {
        AppServer.state.showWechatSignIn = true
        var loaded = false
        // Reloads the config so that the sign-in flag set on the line above takes effect before
        // launch.
        AppConfigManager.load { loaded = true }
        idleUntil { loaded }
        val a = launchHome().get()
        idleUntil { latestToast() == "微信登录失败" }
        assertChatGroupOpened(a, 1, "新人福利群")
        // After the failed login and the toast, the first-entry jump still happens, and the
        // first-login flag is cleared.
        assertFalse(SPUtils.getBoolean("KEY_IS_FIRST_LOGIN", true))
    }
}
