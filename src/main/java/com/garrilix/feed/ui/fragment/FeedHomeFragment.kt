/*
 * Shows a home screen with the user's name, balance, avatar, a banner ad and a list of red paper
 * items loaded through FeedHomeViewModel. initView may start a one-time WeChat login; otherwise it
 * sets pendingRefresh. Each homeResult emission goes to handleHomeResult, which fills the header
 * and, on the first fill only, the list, then runs handleEntry if pendingRefresh is set.
 * handleEntry may show one interstitial per day, whose callbacks re-enter it, and on the first app
 * entry jumps to the first item. WeChat outcomes arrive through the login callbacks, BindWXEvent
 * or a pause/resume, and all of them lead back to requestRefresh or handleEntry.
 */
package com.garrilix.feed.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.GridLayoutManager
import com.garrilix.ad.msdk.presenter.BannerAdPresenter
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.UserInfoEvent
import com.garrilix.common.event.WechatRequestCode
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.common.network.WechatLoginCallback
import com.garrilix.common.webview.WebViewActivity
import com.garrilix.feed.databinding.FragmentFeedHomeBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.adapter.RedPaperAdapter
import com.garrilix.feed.viewmodel.FeedHomeViewModel
import com.garrilix.mvvm.base.BaseDbFragment
import com.garrilix.mvvm.ext.setupRecyclerView
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppConfigManager
import unnamed.ImageLoader
import unnamed.InterFullAdListener
import unnamed.LogUtil
import unnamed.RedPaperJumper
import unnamed.RetryCallback
import unnamed.SPUtils
import unnamed.SingleClick
import unnamed.StatusBarUtils
import unnamed.ThreadHelper
import unnamed.ThreadTask
import unnamed.TimeUtils
import unnamed.UserManager
import unnamed.WechatLoginHelper
import unnamed.setPaddingTop

class FeedHomeFragment : BaseDbFragment<FeedHomeViewModel, FragmentFeedHomeBinding>(), RetryCallback,
    WechatLoginCallback {
    private val redPaperAdapter: RedPaperAdapter by lazy { RedPaperAdapter() }
    /**
     * Last home result with non-null data; showAdIfNeeded reads its ad switch from here.
     */
    private var userResult: DDHLMainModel.Result? = null

    private var kefuUrl: String? = ""
    private var userMoney: Double? = 0.0

    private var firstItemName: String? = ""
    /**
     * Set when the entry flow should run but home data has not arrived yet; handleHomeResult acts
     * on it after the list is first filled.
     */
    private var pendingRefresh = false
    /**
     * True while a login started by checkWechatLogin is outstanding; onResume treats a return from
     * onPause in this state as the end of the login attempt.
     */
    private var waitingWechatLogin = false
    private var lastLifecycleEvent = ""
    /**
     * Set on the first showAdIfNeeded call, so the interstitial check happens at most once per
     * fragment instance.
     */
    private var adShown = false
    /**
     * These values come from the first list item and from hbTxTask, and are passed to the
     * first-entry jump and to WithdrawEntryHelper.
     */
    private var redPaperType = 0
    private var lqNum = 0
    private var totalNum = 0
    private var wechatHelper: WechatLoginHelper? = null


    /**
     * callPosition is only logged and tells the callers apart. Example: on a first launch with the
     * ad switch on, the ad is shown and this returns; onAdClose then calls handleEntry(2), which
     * skips the ad because adShown is true, jumps and clears KEY_IS_FIRST_ENTER. If onAdFinish
     * later calls handleEntry(3), the flag is already false, so no second jump happens.
     */
    private fun handleEntry(callPosition: Int){
        LogUtil.d("FeedHomeFragment","call_position=$callPosition")
        if (!adShown && showAdIfNeeded())
            return
        if (SPUtils.getBoolean("KEY_IS_FIRST_ENTER", true)) {
            RedPaperJumper.jump(mActivity, redPaperType, firstItemName)
            SPUtils.putBoolean("KEY_IS_FIRST_ENTER", false)
        }
    }

    private fun handleHomeResult(data: Resource<DDHLMainModel.Result>?) {
        // The binding receives every resource, including null or data-less ones; the remaining
        // steps need data.
        mDatabind.result = data
        if (isStateInvalid() || data == null || data.data == null)
            return
        val result = data.data
        userResult = result
        // Only SUCCESS updates the screen; other statuses that carry data just update userResult.
        when (data.status) {
            Status.SUCCESS -> {
                mDatabind.gpMain.visible()
                mViewModel.userNameData().value = result?.userName ?: ""
                mViewModel.userMoneyData().value = result?.userMoney.toString()
                // Visibility is true only for a non-empty URL; a null URL yields null.
                mViewModel.kefuVisibleData().value = result?.kefuUrl?.isNotEmpty()
                kefuUrl = result?.kefuUrl
                userMoney = result?.userMoney
                UserManager.getInstance().apply {
                    setNickname(result?.userName)
                    setHeadImg(result?.userPic)
                }
                ImageLoader.loadImage(mActivity, result?.userPic ?: "", mDatabind.ivHead)
                lqNum = result?.hbTxTask?.lqNum ?: 0
                totalNum = result?.hbTxTask?.totalNum?: 0

                val list = result?.list ?: listOf()
                if (result?.list?.isNotEmpty() == true) {
                    redPaperType = list[0].type
                    firstItemName = list[0].name
                }
                // Once the list holds items, later reloads from onResume or UserInfoEvent refresh
                // only the header. They keep the existing items with their click flags and skip
                // the pendingRefresh entry below.
                if (redPaperAdapter.data.isNotEmpty())
                    return
                redPaperAdapter.setNewData(list)
                if (pendingRefresh) {
                    handleEntry(1)
                }
            }

            else -> {

            }
        }
    }

    /**
     * Runs the entry flow now if home data exists; otherwise it defers it until handleHomeResult
     * first fills the list.
     */
    private fun requestRefresh() {
        val result = mViewModel.homeResult().value
        if (result?.data == null) {
            pendingRefresh = true
        } else {
            handleEntry(4)
        }

    }

    override fun onRetry() {
        loadHomeData()
    }

    private fun showInterstitialAd() {
        if (isStateInvalid())
            return
        // Both the close and the finish callback resume the entry flow.
        InterFullSinglePresenter.get(mActivity).show(10016, object : InterFullAdListener {
            override fun onAdClose() {
                handleEntry(2)
            }

            override fun onAdFinish() {
                handleEntry(3)
            }
        }, mActivity)
    }

    private fun showAdIfNeeded(): Boolean {
        // Set before the check, so a false result also uses up this instance's single chance.
        adShown = true
        LogUtil.d("FeedHomeFragment","show_home_cp=${userResult?.cpadSwitchMrscjrsy}  ${TimeUtils.isToday(SPUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))}")
        // A null userResult fails the switch test. Example: a last-shown time of yesterday makes
        // isToday false, so the ad is shown, provided the switch equals 1.
        if (userResult?.cpadSwitchMrscjrsy == 1 && !TimeUtils.isToday(SPUtils.getLong("DDYL_LAST_MAIN_AD_TIME"))) {
            showInterstitialAd()
            // The timestamp is stored as soon as show is requested, not when the ad closes.
            SPUtils.putLong("DDYL_LAST_MAIN_AD_TIME", System.currentTimeMillis())
            return true
        }
        return false
    }

    private fun loadHomeData() {
        mViewModel.requestHome()
    }

    private fun showHomeBanner() {
        // While a WeChat login is pending no banner is requested; initData calls this once.
        if (AppConfig.isWechatLoginPending())
            return
        BannerAdPresenter(mActivity).apply {
            setPage(1, "首页")
            showIn(mDatabind.flBanner, mActivity)
        }

    }

    /**
     * Runs only while KEY_IS_FIRST_LOGIN is unset. The flag is cleared before the login starts, so
     * a failed or abandoned login is not retried here. Returning true keeps initView from setting
     * pendingRefresh, so the entry flow waits for the login outcome.
     */
    private fun checkWechatLogin(): Boolean {
        val isNeedWechatLogin = AppConfigManager.config.isIs_show_wechat_sign_in
        val isFirstLogin = SPUtils.getBoolean("KEY_IS_FIRST_LOGIN", true)
        LogUtil.d(
            "FeedHomeFragment",
            "is_need_wechat_login:$isNeedWechatLogin $isFirstLogin"
        )
        if (isNeedWechatLogin && isFirstLogin) {
            SPUtils.putBoolean("KEY_IS_FIRST_LOGIN", false)
            AppConfig.setWechatLoginPending(true)
            waitingWechatLogin = true
            wechatHelper?.requestLogin(WechatRequestCode.LOGIN.toString())
            return true
        }
        return false
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initAdapter() {
        mDatabind.rvRedPaper.setupRecyclerView(GridLayoutManager(context, 1), redPaperAdapter, false)
        redPaperAdapter.setOnItemClickListener @SingleClick { _, _, position ->
            val item = redPaperAdapter.data[position]
            item.click = true
            // A full refresh redraws the item that now has click set.
            redPaperAdapter.notifyDataSetChanged()
            RedPaperJumper.jump(this.mActivity, item.type, item.name)
        }
    }

    /**
     * Reloads after user info changes; handleHomeResult then updates only the header once the list
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateUserInfoEvent(event: UserInfoEvent?) {
        loadHomeData()
    }

    /**
     * Only LOGIN-positioned events are handled. An event without a position falls back to the
     * helper's stored position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindWXEvent(event: BindWXEvent?) {
        if (isStateInvalid() || wechatHelper == null)
            return
        waitingWechatLogin = false
        val position = if (TextUtils.isEmpty(event?.position))
            wechatHelper?.getPosition()
        else event?.position
        LogUtil.d("FeedHomeFragment", "wechat_position=$position")
        // The login code is compared as a string, matching the toString value passed to
        // requestLogin.
        if (TextUtils.equals(position, "" + WechatRequestCode.LOGIN)) {
            if (!TextUtils.isEmpty(event?.code)) {
                // The helper turns the code into a result, reported through onWechatLoginSuccess
                // or onWechatLoginFailed.
                wechatHelper?.onCodeReceived(event?.code)
            } else if (!(event != null && event.getResultCode() == 0)) {
                val homeData = mViewModel.homeResult().value
                if (homeData?.data == null) {
                    pendingRefresh = true
                } else {
                    handleEntry(5)
                }
            }
        }
    }


    override fun initData() {
        mDatabind.setProxy(this)
        showHomeBanner()
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.vm = mViewModel
        mDatabind.click = ProxyClick()

        EventBus.getDefault().apply {
            if (!isRegistered(this@FeedHomeFragment))
                register(this@FeedHomeFragment)
        }

        // A null config or userData yields false, so no xryd request is made.
        val shouldRequestXryd = AppConfigManager.config?.userData?.isIs_xryd?.not() ?: false
        if (shouldRequestXryd) {
            mViewModel.requestXryd()
        }

        wechatHelper = WechatLoginHelper(mActivity, this@FeedHomeFragment)
        if (!checkWechatLogin()) {
            pendingRefresh = true
        }
        StatusBarUtils.setTransparent(mActivity)
        // With a transparent status bar, padding the top bar by the bar's height keeps content
        // below it.
        mDatabind.flTranslucent.setPaddingTop(StatusBarUtils.getHeight(mActivity))
        initAdapter()
        // Clicks on the back icon are consumed without any action
        mDatabind.ivBack.setOnClickListener { }
    }


    override fun createObserver() {
        super.createObserver()
        // The observer is tied to the view lifecycle, so results arriving after onDestroyView are
        // not delivered.
        mViewModel.homeResult().observe(viewLifecycleOwner) { result ->
            handleHomeResult(result)
        }
    }

    override fun onDestroyView() {
        // Clears the pending flag so it does not outlast this view if a login never completed.
        AppConfig.setWechatLoginPending(false)
        EventBus.getDefault().apply {
            if (isRegistered(this@FeedHomeFragment))
                unregister(this@FeedHomeFragment)
        }
        super.onDestroyView()

    }

    override fun onPause() {
        super.onPause()
        lastLifecycleEvent = "onPause"
    }

    override fun onResume() {
        super.onResume()
        // Reloads home data on every resume.
        loadHomeData()
        // onStop overwrites lastLifecycleEvent, so only a pause followed directly by a resume,
        // without a stop in between, ends the login wait here.
        if (TextUtils.equals(lastLifecycleEvent, "onPause") && waitingWechatLogin) {
            waitingWechatLogin = false
            requestRefresh()
        }
        lastLifecycleEvent = "onResume"

    }


    override fun onStop() {
        super.onStop()
        lastLifecycleEvent = "onStop"
    }

    override fun onWechatLoginSuccess(bean: WechatBean?) {
        if (isStateInvalid())
            return
        UserManager.getInstance().apply {
            setNickname(bean?.nickname)
            setHeadImg(bean?.headimgurl)
        }
        // Changes the in-memory config only; SPUtils already holds KEY_IS_FIRST_LOGIN as false.
        AppConfigManager.config.isIs_show_wechat_sign_in = false
        mViewModel.userNameData().value = bean?.nickname
        ImageLoader.loadImage(mActivity, bean?.headimgurl ?: "", mDatabind.ivHead)
        AppConfig.setWechatLoginPending(false)
        ToastHelper.show("微信登录成功")
        requestRefresh()
    }

    override fun onWechatLoginFailed(message: String?) {
        if (isStateInvalid())
            return
        AppConfig.setWechatLoginPending(false)
        // The toast is posted through ThreadHelper, not shown directly.
        ThreadHelper.post(object : ThreadTask() {
            override fun run() {
                ToastHelper.show("微信登录失败")
            }
        })
        val homeData = mViewModel.homeResult().value
        if (homeData?.data == null) {
            pendingRefresh = true
        }
        requestRefresh()
    }

    inner class ProxyClick {
        fun kefuClick() {
            WebViewActivity.start(mActivity, kefuUrl, "人工客服", true)
        }

        fun settingClick() {
            startFragment(UserSettingFragment())
        }

        fun withdrawClick() {
            // Withdraw does nothing until the list has loaded; a null userMoney is passed as 0.0.
            if (redPaperAdapter.data.isEmpty())
                return
            WithdrawEntryHelper.getInstance().show(mActivity, this@FeedHomeFragment, userMoney?:0.0, totalNum, lqNum, redPaperType, firstItemName)
        }

    }


}
