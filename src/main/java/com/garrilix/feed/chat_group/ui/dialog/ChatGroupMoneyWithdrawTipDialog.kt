/*
 * Centered notice whose text is chatdlg_withdraw_tip filled with remain and takeNum; its OK button
 * only dismisses it.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.widget.TextView
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class ChatGroupMoneyWithdrawTipDialog(
    activity: Activity,
    private val remain: Int,
    private val takeNum: Int,
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.dialog_chat_group_withdraw_tip

    override fun onCreate() {
        super.onCreate()

        // remain is format argument 1 and takeNum is argument 2, so remain 2 and takeNum 3 pass 2
        // then 3 into the string.
        popupImplView.findViewById<TextView>(R.id.tvContent).text =
            context.getString(R.string.chatdlg_withdraw_tip, remain, takeNum)
        popupImplView.findViewById<TextView>(R.id.tvOk).setOnClickListener { dismiss() }
    }

    companion object {
        fun show(activity: Activity?, remain: Int, takeNum: Int) {
            activity ?: return
            XPopup.Builder(activity).asCustom(ChatGroupMoneyWithdrawTipDialog(activity, remain, takeNum)).show()
        }
    }
}
