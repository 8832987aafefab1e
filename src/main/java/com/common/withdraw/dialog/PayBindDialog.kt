/*
 * Shows a centered popup saying that a payout to Alipay (payType 2) or WeChat (any other value)
 * failed because the account is not bound yet, and asks the user to bind it. onCreate binds the
 * inflated layout and fills the icon, title and body from payType. The confirm button hands
 * payType back through resultCallback, and the cancel button runs the optional cancelCallback;
 * each then dismisses the popup.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBindPayBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class PayBindDialog(
    activity: Activity,
    private val payType: Int,
    private val resultCallback: (Int) -> Unit,
    private val cancelCallback: (() -> Unit)? = null
) : CenterPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_bind_pay
    }

    /**
     * Lets the popup be as wide as the screen width that ScreenUtil reports.
     */
    override fun getMaxWidth(): Int {
        return ScreenUtil.getScreenWidth(AppConfig.application)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()

        val binding = DataBindingUtil.bind<DialogWithdrawBindPayBinding>(popupImplView)
        binding?.let {
            with(binding) {
                ivIcon.setImageResource(if (payType == 2) R.mipmap.withdraw_zfb else R.mipmap.withdraw_wx)
                tvTitle.text = "${if (payType == 2) "支付宝" else "微信"}打款失败"
                tvContent.text =
                    "你的账号当前还未绑定${if (payType == 2) "支付宝" else "微信"} \n绑定成功后方可提现～"

                btnCancel.setOnClickListener {
                    onCancelClick()
                }

                btnConfirm.setOnClickListener {
                    onConfirmClick()
                }
            }
        }
    }


    private fun onCancelClick() {
        cancelCallback?.invoke()
        dismiss()
    }

    private fun onConfirmClick() {
        // The callback runs before dismiss, unlike the other dialogs in this package, so the
        // caller's code runs before the popup has been asked to close.
        resultCallback(payType)
        dismiss()
    }
}
