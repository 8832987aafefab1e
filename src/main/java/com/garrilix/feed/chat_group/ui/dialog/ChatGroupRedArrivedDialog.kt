/*
 * Full-height popup that announces a received amount and the balance it brings the user to, with
 * buttons to close or to withdraw.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil
import java.math.BigDecimal

/** The new balance sits at moneyTop (the money area's y). Any close runs onDismiss; withdraw closes first. */
@SuppressLint("ViewConstructor")
class ChatGroupRedArrivedDialog(
    activity: Activity,
    private val userMoney: String,
    private val money: String,
    private val moneyTop: Int,
    private val dismissCallback: () -> Unit,
    private val withdrawCallback: () -> Unit,
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.dialog_chat_group_red_arrived

    override fun getMaxWidth(): Int = ScreenUtil.getScreenWidth(context)

    override fun onCreate() {
        super.onCreate()

        // Stretches the popup to full height; the balance view's top margin set below is counted
        // from the popup's top.
        popupContentView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        popupImplView.findViewById<TextView>(R.id.tvMoney).text =
            context.getString(R.string.chatdlg_money, money)
        popupImplView.findViewById<TextView>(R.id.tvUserMoney).apply {
            // BigDecimal adds the two decimal strings exactly, so "1.10" plus "0.20" gives "1.30",
            // where double addition would leave a binary rounding tail. Either string that is not
            // a decimal number makes the constructor throw NumberFormatException.
            text = context.getString(
                R.string.chatdlg_balance,
                BigDecimal(userMoney).add(BigDecimal(money)).toPlainString(),
            )
            (layoutParams as MarginLayoutParams).topMargin = moneyTop
        }
        popupImplView.findViewById<TextView>(R.id.tvClose).setOnClickListener { dismiss() }
        popupImplView.findViewById<TextView>(R.id.tvWithdraw).setOnClickListener {
            // withdrawCallback is called after dismiss has started, and onDismiss runs
            // dismissCallback, so a withdraw press reaches both callbacks.
            dismiss()
            withdrawCallback()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissCallback()
    }

    companion object {
        fun show(
            activity: Activity?,
            userMoney: String,
            money: String,
            moneyTop: Int,
            onDismiss: () -> Unit,
            onWithdraw: () -> Unit,
        ) {
            activity ?: return
            XPopup.Builder(activity)
                .asCustom(ChatGroupRedArrivedDialog(activity, userMoney, money, moneyTop, onDismiss, onWithdraw))
                .show()
        }
    }
}
