/*
 * Lets the user pick Alipay or WeChat as the withdrawal method in a centered popup, and reports
 * the choice as 2 or 1, or 0 for cancel. payType holds the current choice. The two row listeners
 * change it together with the selected state and check-mark visibility of both rows, and
 * onConfirmClick reads it once the popup is dismissed. Every button closes the popup before it
 * invokes selectCallback.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSelectPayTypeCommonBinding
import com.lxj.xpopup.core.CenterPopupView

/***
 * 选择提现方式的弹窗：回调 2 支付宝，1 微信，0 取消
 */
@SuppressLint("ViewConstructor")
class WithdrawSelectPayTypeDialog(
    activity: Activity,
    amount:Double,
    private  val selectCallback:((type:Int)->Unit)
) : CenterPopupView(activity) {


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_withdraw_select_pay_type_common
    }

    /**
     * Starts at 2, which matches the Alipay row that onCreate shows as selected; only selectWechat
     * and selectAlipay change it afterwards.
     */
    var payType:Int = 2



    override fun onCreate() {
        super.onCreate()
        val binding = DataBindingUtil.bind<DialogWithdrawSelectPayTypeCommonBinding>(popupImplView)
        binding?.apply {
            cancelBtn.setOnClickListener { onCancelClick() }
            // After these three assignments only alipayItem is selected and its check mark is
            // visible, so the opening look agrees with payType 2.
            wechatItem.isSelected = true
            alipayItem.isSelected = true
            wechatItem.isSelected = false
            alipayCheck.visibility = View.VISIBLE
            wechatItem.setOnClickListener {
                selectWechat(binding)
            }
            alipayItem.setOnClickListener {
                selectAlipay(binding)
            }
            confirmBtn.setOnClickListener {
                onConfirmClick()
            }
        }

    }


    fun setChecked(check:Boolean){

    }

    private fun selectWechat(binding: DialogWithdrawSelectPayTypeCommonBinding) {
        payType = 1
        binding.wechatItem.isSelected =true
        binding.alipayItem.isSelected=false
        binding.wechatCheck.visibility = View.VISIBLE
        binding.alipayCheck.visibility = View.GONE
    }

    private fun selectAlipay(binding: DialogWithdrawSelectPayTypeCommonBinding) {
        payType = 2
        binding.alipayItem.isSelected =true
        binding.wechatItem.isSelected=false

        binding.alipayCheck.visibility = View.VISIBLE
        binding.wechatCheck.visibility = View.GONE
    }

    private fun onConfirmClick() {


        // Any payType other than 2 is reported as 1, so confirming only ever delivers 1 or 2 to
        // the callback.
        if (payType == 2){
            dismiss()
            selectCallback(2)
        }else{
            dismiss()
            selectCallback(1)
        }
    }


    private fun onCancelClick() {
        dismiss()
        selectCallback(0)

    }

    override fun onDestroy() {

        super.onDestroy()

        Log.e("devlog","onDestroy---")
    }

    override fun onDismiss() {
        super.onDismiss()
        Log.e("devlog","onDismiss---")
    }

}
