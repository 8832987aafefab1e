/*
 * Shared entry point to withdrawing. It compares lqNum with totalNum and checks money, and shows a
 * tip popup when withdrawing is not possible. Otherwise the user picks a pay type and the withdraw
 * dialog fragment opens. show and openWithdraw differ only in what runs after the tip and after
 * the withdraw dialog closes.
 */
package com.garrilix.feed.helper

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.common.withdraw.dialog.WithdrawSelectPayTypeDialog
import com.common.withdraw.dialog.WithdrawTipDialog
import com.common.withdraw.tixian.WithdrawDialogFragment
import com.garrilix.common.event.UserInfoEvent
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import unnamed.DismissListener
import unnamed.RedPaperJumper

/**
 * 提现入口：次数用完或余额不足时提示，否则选择提现方式后打开提现弹窗
 */
class WithdrawEntryHelper private constructor() {

    companion object {
        private val sInstance = WithdrawEntryHelper()

        @JvmStatic
        fun getInstance() = sInstance
    }

    /**
     * 首页入口：余额不足提示关闭后去 type、name 对应的红包群赚红包
     */
    fun show(activity: Activity?, fragment: Fragment?, money: Double, totalNum: Int, lqNum: Int, type: Int, name: String?) {
        // Here onResult posts a UserInfoEvent on the default EventBus once the withdraw dialog
        // closes.
        open(activity, fragment, money, totalNum, lqNum, { ac, tip -> if (tip == 0) RedPaperJumper.jump(ac, type, name) }) { EventBus.getDefault().post(UserInfoEvent()) }
    }

    fun openWithdraw(activity: Activity?, fragment: Fragment?, money: Double, totalNum: Int, lqNum: Int, onResult: () -> Unit) {
        open(activity, fragment, money, totalNum, lqNum, { _, _ -> }, onResult)
    }

    private fun open(activity: Activity?, fragment: Fragment?, money: Double, totalNum: Int, lqNum: Int, onTip: (AppCompatActivity, Int) -> Unit, onResult: () -> Unit) {
        // Nothing happens when the activity is null or is not an AppCompatActivity.
        val ac = activity as? AppCompatActivity ?: return
        if (lqNum >= totalNum || money <= 0) {
            // The count check wins. totalNum 3, lqNum 3 and money 5 give tip 1, while lqNum 1 with
            // money 0 gives tip 0.
            val tip = if (lqNum >= totalNum) 1 else 0
            XPopup.Builder(ac).asCustom(WithdrawTipDialog(ac, tip) { onTip(ac, tip) }).show()
            return
        }
        XPopup.Builder(ac).asCustom(WithdrawSelectPayTypeDialog(ac, money) { payType ->
            if (payType != 0) {
                // Only a non-zero payType opens the withdraw dialog; 0 opens nothing.
                WithdrawDialogFragment().apply {
                    arguments = bundleOf("money" to money, "payType" to payType)
                    // onResult runs when the withdraw dialog reports dismissal. The dialog goes to
                    // the fragment's child manager when a fragment is given, and to the activity's
                    // manager otherwise.
                    setDismissListener(DismissListener { onResult() })
                }.show(fragment?.childFragmentManager ?: ac.supportFragmentManager, "withdraw")
            }
        }).show()
    }
}
