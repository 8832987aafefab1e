/*
 * Drives the withdrawal flow end to end against AppServer on loopback, starting from
 * WithdrawEntryHelper and moving through the pay-type dialog, the withdraw dialog, binding,
 * big-amount verification and the final paid dialog. The helpers open and finish split each flow
 * into its usual order: set the balance, pick a pay type, confirm, withdraw, then check the paid
 * amount and confirm again. Each test reads AppServer.state to see what the server recorded. The
 * results field counts callback runs, and events collects ContinueEvent codes while the test is
 * subscribed.
 */
package com.common.withdraw.tixian

import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import appserver.AppServer
import com.common.withdraw.R
import com.garrilix.AppTestBase
import com.garrilix.common.event.ContinueEvent
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class WithdrawFlowTest : AppTestBase() {
    /**
     * Lazy, so the activity is only built after AppTestBase has set up the server and config.
     */
    private val ac by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private var results = 0
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onContinue(e: ContinueEvent) {
        // Only receives events while a test has registered this instance on the default EventBus.
        events += e.statusCode
    }

    private fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * The balance is set in cents, so yuan 5 gives 500. When bound is true, pay types 1 and 2 are
     * both marked as bound, so the flow skips binding. The three clicks need the dialogs to appear
     * in turn, and each click idles the looper before the next one.
     */
    private fun open(yuan: Int, bound: Boolean = true, item: Int = R.id.alipay_item) {
        AppServer.state.money = yuan * 100
        if (bound) AppServer.state.bound += setOf(1, 2)
        WithdrawEntryHelper.getInstance().openWithdraw(ac, null, yuan.toDouble(), 3, 0) { results++ }
        idleUntil { true }
        click(item)
        click(R.id.confirm_btn)
        click(R.id.btn_withdraw)
    }

    /**
     * Waits for the paid dialog, checks the amount it shows, and confirms. The withdrawal must
     * have emptied the balance, and the callback must have run exactly once.
     */
    private fun finish(paid: String) {
        waitFor(R.id.money_tv)
        assertEquals(paid, text(R.id.money_tv))
        click(R.id.confirm_btn)
        assertEquals(0, AppServer.state.money)
        assertEquals(1, results)
    }

    @Test
    fun tipWhenNoAttemptsOrNoBalance() {
        // With the last two arguments both 3, the entry shows the tip for having no attempts left,
        // not the pay-type dialog.
        WithdrawEntryHelper.getInstance().openWithdraw(ac, null, 5.0, 3, 3) {}
        idleUntil { true }
        assertEquals("可提现次数不足", text(R.id.tv_title))
        // A zero amount leads to the balance tip, and its OK button opens
        // BaseReplaceFragmentActivity.
        WithdrawEntryHelper.getInstance().show(ac, null, 0.0, 3, 0, 1, "群")
        idleUntil { true }
        assertEquals("账户红包余额不足", text(R.id.tv_title))
        click(R.id.btn_ok)
        assertEquals(BaseReplaceFragmentActivity::class.java.name, shadowOf(ac).nextStartedActivity.component?.className)
    }

    @Test
    fun cancelPayTypeOpensNothing() {
        WithdrawEntryHelper.getInstance().openWithdraw(ac, null, 5.0, 3, 0) { results++ }
        idleUntil { true }
        click(R.id.cancel_btn)
        // Cancelling on the pay-type dialog must neither add the "withdraw" fragment nor run the
        // callback.
        assertNull(ac.supportFragmentManager.findFragmentByTag("withdraw"))
        assertEquals(0, results)
    }

    @Test
    fun backOnWithdrawDialogReportsResult() {
        WithdrawEntryHelper.getInstance().openWithdraw(ac, null, 5.0, 3, 0) { results++ }
        idleUntil { true }
        click(R.id.alipay_item)
        click(R.id.confirm_btn)
        waitFor(R.id.btn_withdraw)
        // Pressing back on the withdraw dialog removes the fragment and still reports a result
        // through the callback, once.
        ShadowDialog.getLatestDialog().onBackPressed()
        idleUntil { ac.supportFragmentManager.findFragmentByTag("withdraw") == null }
        assertEquals(1, results)
    }

    @Test
    fun smallWithdrawalToBoundAccountSucceeds() {
        open(5, item = R.id.wechat_item)
        finish("+5.0")
        // One successful withdrawal raises the day's count on the server from 0 to 1.
        assertEquals(1, AppServer.state.txToday)
    }

    @Test
    fun adCloseResumesWithdrawalThroughContinueEvent() {
        EventBus.getDefault().register(this)
        open(5)
        waitFor(R.id.money_tv)
        // Unregisters before the assertion so a failure cannot leave this test subscribed. The
        // flow is expected to post a single ContinueEvent with code 999.
        EventBus.getDefault().unregister(this)
        assertEquals(listOf(999), events)
    }

    @Test
    fun unboundShowsPayBindThenBindsAndRetries() {
        // Granting the phone-state permission up front means the bind retry needs no permission
        // dialog.
        shadowOf(ac).grantPermissions(READ_PHONE_STATE)
        open(5, bound = false)
        waitFor(R.id.btn_cancel)
        assertEquals("支付宝打款失败", text(R.id.tv_title))
        click(R.id.btn_confirm)
        finish("+5.0")
        // Binding through the alipay item leaves only type 2 bound on the server.
        assertEquals(setOf(2), AppServer.state.bound)
    }

    @Test
    fun retryGoesOnWhenPhonePermissionDenied() {
        open(5, bound = false)
        waitFor(R.id.btn_cancel)
        click(R.id.btn_confirm)
        idleUntil { shadowOf(ac).lastRequestedPermission != null }
        val req = shadowOf(ac).lastRequestedPermission
        // Denies the requested permission by answering the request with PERMISSION_DENIED. The
        // withdrawal must still finish.
        ac.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        finish("+5.0")
    }

    @Test
    fun wechatBindFailsWithoutWechat() {
        open(5, bound = false, item = R.id.wechat_item)
        waitFor(R.id.btn_cancel)
        click(R.id.btn_confirm)
        // The WeChat bind fails under Robolectric, shows a toast and leaves nothing bound.
        assertEquals("微信绑定失败", latestToast())
        assertEquals(emptySet<Int>(), AppServer.state.bound)
    }

    @Test
    fun bigAmountVerifiesOnceBeforeWithdrawing() {
        shadowOf(ac).grantPermissions(READ_PHONE_STATE)
        // 60 yuan is 6000 cents. This amount asks for verification first, and the balance stays at
        // 6000 until the verify, bind and withdraw steps have all run.
        open(60, bound = false)
        waitFor(R.id.verify_btn)
        assertEquals(6000, AppServer.state.money)
        click(R.id.verify_btn)
        waitFor(R.id.btn_cancel)
        click(R.id.btn_confirm)
        finish("+60.0")
    }
}
