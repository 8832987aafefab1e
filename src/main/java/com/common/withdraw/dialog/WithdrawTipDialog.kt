/*
 * Shows a full-width popup over a dimmed window. It tells the user either that the red-packet
 * balance is too low (tipType 0) or that today's fast-withdrawal count is used up (any other
 * tipType). onCreate applies the 0.7 dim and picks the title and body text from tipType, and
 * onShow stretches the content view. Both buttons dismiss the popup before they call callback.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawTipBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class WithdrawTipDialog(
    activity: Activity,
    private val tipType: Int,//0 余额不足   1次数不足
    private val callback: (Int)->Unit
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_tip
    }

    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppConfig.application)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        // dimAmount only takes effect when FLAG_DIM_BEHIND is set, so both the attribute and the
        // flag are applied.
        if (  dialog != null){
            val attributes = dialog?.window?.attributes
            attributes!!.dimAmount = 0.7f
            dialog?.window?.setAttributes(attributes)
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        val binding = DataBindingUtil.bind<DialogWithdrawTipBinding>(popupImplView)
        binding?.let {
            with(binding){
                tvTitle.text = if (tipType == 0) "账户红包余额不足" else "可提现次数不足"
                tvContent.text = if (tipType == 0) "赚更多红包再来提现吧~" else "今日“极速提现”提现次数已\n用完，明日再来提现吧~"

                btnDismiss.setOnClickListener {
                    onDismissClick()
                }

                btnOk.setOnClickListener {
                    onOkClick()
                }
            }
        }
    }


    override fun onShow() {
        super.onShow()

        val layoutParams: ViewGroup.LayoutParams = popupContentView.layoutParams
        // The content view is made taller than the screen by 100 pixels, each time the popup is
        // shown.
        layoutParams.height = ScreenUtil.getScreenHeight(AppConfig.application) + 100
        popupContentView.layoutParams = layoutParams
    }


    private fun onDismissClick() {
        dismiss()
        callback(0)
    }

    private fun onOkClick() {
        // Reports 0, just as onDismissClick does, so the caller receives the same value whichever
        // button is pressed.
        dismiss()
        callback(0)
    }
}
