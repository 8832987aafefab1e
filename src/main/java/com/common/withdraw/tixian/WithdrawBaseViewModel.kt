/*
 * Runs one withdrawal through server checks, ad breaks and account binding, and reaches the UI
 * only through LiveData events. withdraw fetches the withdrawal info, stores it and raises
 * showAdEvent. The observer then reads getContinueType to call startWithdraw or retryWithdraw,
 * which raise verifyStepOne or verifyStepTwo. submitWithdraw, also reached through
 * onPermissionGranted, posts the stored money and pay type. A 1001 reply raises payBindTrigger,
 * and a successful bind raises showAdEvent again. Other failures show a toast and raise
 * dismissEvent.
 */
package com.common.withdraw.tixian

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.tx.WithdrawBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.WechatLoginCallback
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import unnamed.WechatLoginHelper

/**
 * isBig is true only when the reply says is_big is true. A null reply body gives false and no
 * verify content.
 */
class WithdrawInfo(val money: Double, val payType: Int, val isBig: Boolean, val bigVerifyContent: String?)

open class WithdrawBaseViewModel : BaseViewModel() {

    /**
     * Each event is set through value, which LiveData accepts only on the main thread. The
     * RequestManager callbacks that set these events are posted there.
     */
    val payBindTrigger = MutableLiveData<Int>()
    val verifyStepOne = MutableLiveData<Unit>()
    val verifyStepTwo = MutableLiveData<Unit>()
    val dismissEvent = MutableLiveData<Unit>()
    val showAdEvent = MutableLiveData<Unit>()
    val successDialogEvent = MutableLiveData<WithdrawBean>()

    /**
     * The manager is built with no owner ViewModel, so its replies are never dropped, even after
     * this view model is cleared.
     */
    private val request by lazy { RequestManager() }
    private var info: WithdrawInfo? = null
    /**
     * Only setVerifying changes this flag, and hasVerified reports it.
     */
    private var verifying = false
    private var continueType = 0
    private var activity: Activity? = null

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun getWithdrawInfo() = info

    fun hasVerified() = verifying

    fun setVerifying(verifying: Boolean) {
        this.verifying = verifying
    }

    fun getContinueType() = continueType

    fun successDialogType() = info?.payType ?: 0

    /**
     * 查询提现信息（是否大额），看完广告后 continueType 0 走 startWithdraw
     */
    fun withdraw(money: Double, payType: Int) {
        request.requestWithdrawInfo(money, payType, RequestManagerFailKT({
            info = WithdrawInfo(money, payType, it?.is_big == true, it?.big_verify_content)
            showAd(0)
        }, { fail(it.errMsg) }))
    }

    fun startWithdraw(info: WithdrawInfo?) {
        this.info = info
        verifyStepOne.value = Unit
    }

    fun retryWithdraw(info: WithdrawInfo?) {
        this.info = info
        verifyStepTwo.value = Unit
    }

    fun onPermissionGranted() {
        submitWithdraw()
    }

    /**
     * 1001 未绑定收款账号时弹出绑定
     */
    fun submitWithdraw() {
        // When no info is stored, nothing is sent and no event fires.
        val currentInfo = info ?: return
        request.requestWithdraw(currentInfo.money, currentInfo.payType, RequestManagerFailKT({
            successDialogEvent.value = it
        }, {
            if (it.code == 1001) payBindTrigger.value = currentInfo.payType else fail(it.errMsg)
        }))
    }

    fun bindPayType2() {
        bindPay(2)
    }

    fun bindPayTypeOther() {
        // If attachActivity has not been called first, this method returns without doing anything.
        val ac = activity ?: return
        WechatLoginHelper(ac, object : WechatLoginCallback {
            override fun onWechatLoginSuccess(bean: WechatBean?) {
                // Binds the stored pay type, or 1 when no info is stored.
                bindPay(info?.payType ?: 1)
            }

            override fun onWechatLoginFailed(message: String?) {
                ToastHelper.show("微信绑定失败")
            }
        }).requestLogin("withdraw")
    }

    /**
     * 绑定成功后看广告，continueType 1 走 retryWithdraw
     */
    private fun bindPay(payType: Int) {
        request.requestBindPay(payType, RequestManagerFailKT({ showAd(1) }, { ToastHelper.show(it.errMsg) }))
    }

    private fun showAd(type: Int) {
        continueType = type
        showAdEvent.value = Unit
    }

    private fun fail(msg: String) {
        ToastHelper.show(msg)
        dismissEvent.value = Unit
    }
}
