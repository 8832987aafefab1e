/*
 * Provides a base full-screen dialog for a withdrawal flow, whose screen logic lives in a
 * WithdrawBaseViewModel subclass and whose data-binding layout is named by layoutId().
 * onCreateView sizes the window and inflates the binding. onViewCreated then creates the view
 * model, registers EventBus and the permission launcher, wires the LiveData observers and runs
 * initData, in that order. View-model events drive the steps: a large-withdrawal check may show a
 * verify dialog before submitting or before asking for phone-state permission, a pay-binding event
 * opens a popup, and an ad event shows an interstitial tagged 999. Dismiss listeners hear back or
 * outside cancels, dismiss() and dismissWithResult.
 */
package com.common.withdraw.tixian

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.common.withdraw.R
import com.common.withdraw.dialog.PayBindDialog
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.common.dialog.VerifyDialog
import com.garrilix.common.event.ContinueEvent
import com.lxj.xpopup.XPopup
import me.hgj.jetpackmvvm.ext.getVmClazz
import me.hgj.jetpackmvvm.network.manager.NetState
import me.hgj.jetpackmvvm.network.manager.NetworkStateManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DismissListener
import unnamed.InterstitialAdListener
import unnamed.InterstitialAdRequest

abstract class BaseWithdrawDialogFragment<VM : WithdrawBaseViewModel, DB : ViewDataBinding> :
    DialogFragment() {

    // region 成员变量

    lateinit var mViewModel: VM
    /**
     * mDatabind is assigned in onCreateView and mViewModel in onViewCreated; reading either before
     * those callbacks throws for an uninitialized lateinit property.
     */
    lateinit var mDatabind: DB

    /**
     * Delays the network-observer registration; pending callbacks are removed in onDestroy, so
     * none runs after the fragment is destroyed.
     */
    private val handler: Handler? = Handler()
    /**
     * Stays true until the network observer is registered. It stops onVisible from scheduling
     * again once registration is done, and keeps the observer from forwarding state while
     * registration is still in progress.
     */
    private var needLazyLoad = true
    private var dismissed = false
    /**
     * Applied to the window attributes in setupWindow.
     */
    private var gravity = Gravity.CENTER
    private var dismissListener: DismissListener? = null
    private var dismissResult: Any? = null
    /**
     * Created on the first showInterstitialAd call and reused by later calls.
     */
    private var adPresenter: BestInterFullRewardAdPresenter? = null
    /**
     * Assigned in initView; if a subclass skips super.initView it stays null, and
     * requestPhonePermission then does nothing when the permission is missing.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    // endregion

    // region lazy load KTX

    abstract fun layoutId(): Int

    /**
     * Overrides should call super, since this registers for ContinueEvent, hands the activity to
     * the view model and creates the launcher. registerForActivityResult must run before the
     * fragment is STARTED, which holds because onViewCreated precedes onStart.
     */
    open fun initView(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mViewModel.attachActivity(requireActivity())
        // 无论授权结果如何都继续后续流程
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                mViewModel.onPermissionGranted()
            }
    }

    open fun initData() {}

    open fun onNetworkStateChanged(netState: NetState) {}

    /**
     * 每个页面可以重写覆盖它，实现自己的实际效果
     */
    open fun lazyLoadTime(): Long {
        // Milliseconds, used as the postDelayed delay in onVisible.
        return 300
    }

    private fun registerNetworkObserver() {
        if (isFragmentInvalid()) return
        // The observer is bound to this fragment's lifecycle. A value delivered during this call,
        // while needLazyLoad is still true, is dropped; later changes reach onNetworkStateChanged.
        NetworkStateManager.instance.mNetworkStateCallback.observeInFragment(this) { netState ->
            if (!needLazyLoad) {
                onNetworkStateChanged(netState)
            }
        }
        needLazyLoad = false
    }

    /**
     * 是否延迟加载,Fragment是否可见
     */
    private fun onVisible() {
        lifecycle.run {
            // Inside onResume the lifecycle still reports STARTED, because RESUMED is reached only
            // after onResume returns, so this check passes on each resume.
            if (currentState == androidx.lifecycle.Lifecycle.State.STARTED) {
                if (!needLazyLoad) return
                handler?.postDelayed({
                    registerNetworkObserver()
                }, lazyLoadTime())
            }
        }
    }

    // endregion

    // region override

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    /**
     * 注册 UI 事件
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset so that a recreated view schedules the network observer again on its next resume.
        needLazyLoad = true
        // The view model must exist before initView, which calls attachActivity on it, and before
        // createObserver subscribes to its events.
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // super.onDismiss runs only while isDismissed() is false; the backing field starts false,
        // and a subclass can override isDismissed to suppress the framework's dismiss handling.
        if (!isDismissed()) {
            super.onDismiss(dialog)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment builds its dialog before onCreateView, so the window can be configured
        // here; if it is missing, setupWindow leaves the defaults.
        setupWindow()
        mDatabind = DataBindingUtil.inflate(inflater, layoutId(), container, false)
        mDatabind.lifecycleOwner = this
        return mDatabind.root
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Removing this instance from the manager first lets the same fragment be shown again;
            // any exception from either step is printed and swallowed, leaving the dialog unshown.
            manager.beginTransaction().remove(this).commit()
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration done in initView.
        EventBus.getDefault().unregister(this)
    }

    private fun setupWindow() {
        val window = dialog?.window
        // Both the host activity and the window must exist, otherwise the dialog keeps its default
        // window settings.
        if (activity == null || window == null) return
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        val params = window.attributes
        params.gravity = gravity
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.decorView.setBackgroundColor(Color.TRANSPARENT)
        window.setDimAmount(0.82f)
        // The window fills the screen, so the layout itself places its content; the transparent
        // background lets the dim layer show behind it.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = params
    }

    private fun createViewModel(): VM {
        // Scoped to this fragment, so the same instance survives configuration changes while the
        // fragment is retained.
        return ViewModelProvider(this).get(getVmClazz(this))
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        notifyDismissListener()
    }

    override fun dismiss() {
        // The listener is notified before the framework dismiss. dismissWithResult and onCancel
        // (back or a tap outside) call it on their own paths, so each route notifies once.
        notifyDismissListener()
        super.dismiss()
    }

    open fun isFragmentInvalid(): Boolean {
        // activity is checked first so the following requireActivity calls cannot throw.
        return activity == null || requireActivity().isFinishing || requireActivity().isDestroyed || !isAdded || isDetached
    }

    open fun isDismissed(): Boolean {
        return dismissed
    }

    private fun notifyDismissListener() {
        dismissListener?.onDismiss()
    }
    // endregion

    open fun showVerifyDialog(verifyContent: String, verifyStep: Int) {
        val dialog = VerifyDialog(activity, true)
        dialog.setCanceledOnTouchOutside(true)
        @SuppressLint("InflateParams") val view =
            View.inflate(activity, R.layout.dialog_withdraw_verify, null)
        val tvMsg = view.findViewById<TextView>(R.id.tv_msg)
        val verify = view.findViewById<TextView>(R.id.verify_btn)
        val closeIv = view.findViewById<ImageView>(R.id.closeIv)
        // With empty content the message keeps the text set by the layout.
        if (!TextUtils.isEmpty(verifyContent)) {
            tvMsg.text = Html.fromHtml(verifyContent)
        }
        verify.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // verifyStep 0 comes from step one and submits directly. Any other value continues
            // into the phone-permission step.
            if (verifyStep == 0) {
                mViewModel.submitWithdraw()
            } else {
                requestPhonePermission()
            }

        })
        closeIv.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.setView(view)
        if (!dialog.isShowing) {
            dialog.show()
        }
        // The verifying flag is set as soon as the dialog is shown, before and regardless of which
        // button is pressed.
        mViewModel.setVerifying(true)
    }

    open fun createObserver() {
        Log.e("devlog", "base-createObserver")
        // The fragment is the owner, so these observers receive events only while it is at least
        // STARTED.
        mViewModel.payBindTrigger.observe(this) { payType ->
            Log.e("devlog", "base-收到事件")
            showPayBindDialog(payType)
        }

        // Step one: when info.isBig is true and hasVerified() is false, the verify dialog opens
        // with step 0 and its button submits; in every other case the withdrawal is submitted at
        // once.
        mViewModel.verifyStepOne.observe(this) {
            // 第一次检测大额提现
            val info = mViewModel.getWithdrawInfo()
            if (info != null && info.isBig && !mViewModel.hasVerified()) {
                showVerifyDialog(mViewModel.getWithdrawInfo()?.bigVerifyContent!!, 0)
            } else {
                mViewModel.submitWithdraw()
            }
        }

        // Mirrors step one, but both the verify button (step 1) and the direct path lead to
        // requestPhonePermission instead of submitting.
        mViewModel.verifyStepTwo.observe(this) {
            // 第二次检测大额提现
            val info = mViewModel.getWithdrawInfo()
            if (info != null && info.isBig && !mViewModel.hasVerified()) {
                showVerifyDialog(mViewModel.getWithdrawInfo()?.bigVerifyContent!!, 1)
            } else {
                requestPhonePermission()
            }
        }

        mViewModel.dismissEvent.observe(this) {
        }
        mViewModel.showAdEvent.observe(this) {
            // Tag 999 is the same statusCode that onContinueEvent responds to.
            showInterstitialAd(requireActivity(), 999)
        }

        mViewModel.successDialogEvent.observe(this) {
            Log.e("devlog", "successDialogType:" + mViewModel.successDialogType())
            mViewModel.successDialogType()
        }
    }

    private fun requestPhonePermission() {
        val activity = activity ?: return
        val neededPermissions = mutableListOf<String>()
        val basePermission =
            ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
        // Only READ_PHONE_STATE is checked, so the list holds zero or one entry.
        if (basePermission != PackageManager.PERMISSION_GRANTED) {
            neededPermissions.add(android.Manifest.permission.READ_PHONE_STATE)
        }
        // With nothing to request, the flow continues at once through the same onPermissionGranted
        // call the launcher callback makes.
        if (neededPermissions.size == 0) {
            mViewModel.onPermissionGranted()
            return
        }
        permissionLauncher?.launch(neededPermissions.toTypedArray())
    }

    fun showInterstitialAd(activity: Activity, requestIdTag: Int) {
        if (adPresenter == null) {
            adPresenter = BestInterFullRewardAdPresenter.create(activity)
        }

        // A new request is built on each call, carrying the caller's requestIdTag and no listener
        // of its own.
        val request = InterstitialAdRequest(activity, 5000).apply {
            configure(requestIdTag, "", "")
            setListener(null)
        }

        adPresenter?.showAd(activity, request.build(), InterstitialAdListener(request))
    }

    private fun showPayBindDialog(payType: Int) {
        val ac = activity ?: return
        val xpopup = XPopup.Builder(ac)
        val dialog =
            PayBindDialog(ac, payType, { type: Int ->
                if (type == 2) {
                    mViewModel.bindPayType2()
                } else {
                    mViewModel.bindPayTypeOther()
                }
            })
        xpopup.asCustom(dialog).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContinueEvent(event: ContinueEvent?) {
        // A null event or any other statusCode is ignored. Continue type 0 starts the withdrawal
        // and 1 retries it, both with the current withdraw info; other types do nothing.
        if (event?.statusCode == 999) {
            when (mViewModel.getContinueType()) {
                0 -> mViewModel.startWithdraw(mViewModel.getWithdrawInfo())
                1 -> mViewModel.retryWithdraw(mViewModel.getWithdrawInfo())
            }
        }
    }

    // region public API
    fun setDismissListener(dismissListener: DismissListener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.dismissListener = dismissListener
    }

    /**
     * The result is stored and the listener notified before closing. dismissAllowingStateLoss
     * closes even after the host state is saved, and any exception it throws is printed and
     * swallowed.
     */
    open fun dismissWithResult(result: Any? = null) {
        dismissResult = result
        notifyDismissListener()
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // endregion
}
