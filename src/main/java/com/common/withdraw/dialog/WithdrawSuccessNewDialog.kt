/*
 * Shows a full-width success popup over a window dimmed to 0.7. It displays the withdrawn amount,
 * an Alipay or WeChat icon chosen by payType, a title, and an HTML detail line. onCreate sets the
 * dim and fills the views, and onShow later stretches the content view. The close and confirm
 * buttons dismiss the popup and then call resultCallback with 0 or 1.
 */
package com.common.withdraw.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Html
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import com.common.withdraw.R
import com.common.withdraw.databinding.DialogWithdrawSuccessNewBinding
import com.garrilix.common.app.AppConfig
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

@SuppressLint("ViewConstructor")
class WithdrawSuccessNewDialog(
 activity: Activity,
 private  var money : Float,
 private var payType: Int,
 private var detailText :String?,
 private  var titleText : String?,
 private var resultCallback: (Int) -> Unit
): CenterPopupView(activity) {

 override fun getImplLayoutId(): Int {
  return R.layout.dialog_withdraw_success_new
 }

 override fun getMaxWidth(): Int {
  return ScreenUtil.getScreenWidth(AppConfig.application)
 }

 @SuppressLint("SetTextI18n")
 override fun onCreate() {
  super.onCreate()

  if (  dialog != null){
   val attributes = dialog?.window?.attributes
   attributes!!.dimAmount = 0.7f
   dialog?.window?.setAttributes(attributes)
   dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  val binding = DataBindingUtil.bind<DialogWithdrawSuccessNewBinding>(popupImplView)
  binding?.let {
   Log.e("devlog","moneyTv:" + binding.moneyTv)
   // Float.toString is used as it is, so 12.5f shows as +12.5 and 10f as +10.0.
   binding.moneyTv.text = "+" + money.toString()
   binding.payIcon.setCompoundDrawablesRelativeWithIntrinsicBounds(if(payType == 2)R.mipmap.icon_success_zfb else R.mipmap.icon_success_wx,0,0,0)
   // detailText is placed raw into the HTML after a line break, so any tags it contains are
   // rendered rather than shown as text.
   binding.detailText.text = Html.fromHtml("收到一个新的提现任务"+"<br>"+detailText)
   binding.titleText.text =titleText
   binding.closeBtn.setOnClickListener {
    onCloseClick()
   }

   binding.confirmBtn.setOnClickListener {
    onConfirmClick()
   }
  }
 }

 override fun onShow() {
  super.onShow()

  val layoutParams: ViewGroup.LayoutParams = popupContentView.layoutParams
  // Each time the popup is shown, the content view's height is set to the ScreenUtil screen height
  // plus 100 pixels.
  layoutParams.height = ScreenUtil.getScreenHeight(AppConfig.application)+100
  popupContentView.setLayoutParams(layoutParams)
 }



 private fun onCloseClick() {
  dismiss()
 resultCallback(0)

 }

 private fun onConfirmClick() {
  dismiss()
 resultCallback(1)
 }
}
