/*
 * Shows a withdrawal's amount and target account, then hands the work to WithdrawBaseViewModel.
 * The withdraw button calls withdraw with the money and payType arguments. dismissEvent closes the
 * dialog with its default result. successDialogEvent opens WithdrawSuccessNewDialog, and that
 * dialog's result closes this one.
 */
package com.common.withdraw.tixian

import android.annotation.SuppressLint
import android.os.Bundle
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawBinding
import com.common.withdraw.dialog.WithdrawSuccessNewDialog
import com.lxj.xpopup.XPopup

/**
 * 提现弹窗：参数 money、payType（2 支付宝，1 微信），成功后弹出结果弹窗并带结果关闭
 */
class WithdrawDialogFragment : BaseWithdrawDialogFragment<WithdrawBaseViewModel, DialogWithdrawBinding>() {

    override fun layoutId() = R.layout.dialog_withdraw

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // requireArguments throws if the fragment has no arguments, and a missing money key reads
        // as 0.0.
        val money = requireArguments().getDouble("money")
        val payType = requireArguments().getInt("payType")
        with(mDatabind) {
            tvMoney.text = "¥$money"
            // Any payType other than 2 is labelled 微信.
            tvPayType.text = "提现到${if (payType == 2) "支付宝" else "微信"}"
            btnWithdraw.setOnClickListener { mViewModel.withdraw(money, payType) }
            ivClose.setOnClickListener { dismiss() }
        }
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.dismissEvent.observe(this) { dismissWithResult() }
        mViewModel.successDialogEvent.observe(this) {
            val ac = requireActivity()
            XPopup.Builder(ac).asCustom(
                WithdrawSuccessNewDialog(ac, it.money.toFloat(), mViewModel.successDialogType(), it.detail, it.title) { result ->
                    dismissWithResult(result)
                }).show()
        }
    }
}
