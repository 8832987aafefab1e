/*
 * Runs a chat-group screen that fills one message list from several view-model streams and lets
 * the user open red envelopes, send text and withdraw money. A page request (action 1 resets the
 * list, action 2 adds a block) fills messageList, which is the same list object set as the
 * MultiTypeAdapter items. Server beans are re-parsed into four row classes before they are added.
 * Background traffic comes from three places: a random-message chain that re-arms itself after
 * each reply, a feed request after enough non-ad inserts, and, in group type 3, a countdown that
 * asks for the next envelope. Opening an envelope goes through checks and an optional ad, then a
 * take request, then either an arrived dialog or a result activity whose return shows that dialog.
 * Flags such as isRedPending, needRandomMessageOnShow and needRequestFeedMessage carry state
 * between these paths, and most observers stop early once isFragmentInvalid() reports true.
 */
package com.garrilix.feed.chat_group.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.dialog.ADTransitionDialog
import com.garrilix.common.event.ChatGroupFinishEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.RefreshListener
import com.garrilix.common.network.Resource
import com.garrilix.common.network.Status
import com.garrilix.feed.R
import com.garrilix.feed.chat_group.bean.MessageLeftADBean
import com.garrilix.feed.chat_group.bean.MessageLeftRedEnvelopeBean
import com.garrilix.feed.chat_group.bean.MessageLeftTextBean
import com.garrilix.feed.chat_group.bean.MessageRightTextBean
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupInputDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupMoneyWithdrawTipDialog
import com.garrilix.feed.chat_group.ui.dialog.ChatGroupRedArrivedDialog
import com.garrilix.feed.databinding.FragmentChatGroupBinding
import com.garrilix.feed.helper.WithdrawEntryHelper
import com.garrilix.feed.ui.fragment.NineLotteryFragment
import com.garrilix.feed.viewmodel.ChatGroupViewModel
import com.garrilix.mvvm.base.BaseVmDbFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import com.lxj.xpopup.core.BasePopupView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter
import me.hgj.jetpackmvvm.ext.view.gone
import me.hgj.jetpackmvvm.ext.view.visible
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import unnamed.ActivityUtil
import unnamed.AdHelper
import unnamed.ClickUtils
import unnamed.DateUtil
import unnamed.DensityUtil
import unnamed.LoadingDialogHelper
import unnamed.LogUtil
import unnamed.MessageLeftADViewBinder
import unnamed.MessageLeftRedEnvelopeViewBinder
import unnamed.MessageLeftTextViewBinder
import unnamed.MessageRightTextViewBinder
import unnamed.NetworkChangeReceiver
import unnamed.OnRedEnvelopeListener
import unnamed.SpUtil
import unnamed.StatusBarUtil
import unnamed.UserManager
import unnamed.ViewUtil

/**
 * As a RefreshListener, the fragment reloads the whole page (action 1) when refreshRandomMessage
 * is called.
 */
class ChatGroupFragment :
    BaseVmDbFragment<ChatGroupViewModel, FragmentChatGroupBinding>(),
    RefreshListener {

    /**
     * Stays -1 when neither saved state nor arguments supply a type. The branches below react only
     * to 1, 2 and 3, so any other value skips them.
     */
    private var groupType: Int? = -1
    private var groupName: String? = ""
    /**
     * Window y of the money area. It is measured the first time the arrived dialog needs it and
     * reused while it is positive.
     */
    private var moneyRegionTop = 0
    /**
     * Required by startOneRandomMessage. initView sets it for every type except 1, and type 1 sets
     * it only once its newer-envelope handling allows.
     */
    private var needRandomMessageOnShow = false
    /**
     * Same object as messageAdapter.items after each assignment, so adding here and then notifying
     * is how rows appear. addMessageToList hands this list back.
     */
    private var messageList: MutableList<Any>? = mutableListOf()
    /**
     * Countdown for the first unclaimed envelope in group type 3. Its normal completion requests
     * the next envelope.
     */
    private var countDownJob: Job? = null

    /**
     * In group types 1 and 2 this is true from opening an envelope until the take result, expiry
     * or newer-envelope outcome arrives. While true, random-message requests pass "2".
     */
    @Volatile
    private var isRedPending = false

    /**
     * Cleared on touch down and set again by resumeScrollRunnable. New messages smooth-scroll to
     * the bottom only while it is true.
     */
    @Volatile
    private var autoScroll = true
    /**
     * Set only for group type 1 when a newer envelope (hb_type 3 or 4) is already listed. It
     * delays the first random message by 10 s.
     */
    private var needDelayedRandomMessage = false
    /**
     * Set by onClickSend(1) so the next showInputDialog builds a new popup instead of reshowing
     * the old one.
     */
    private var isInputDialogPending = false
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * The envelope most recently opened. Take, expiry and event handlers update its status and
     * send its hongbao_id.
     */
    private var currentRedEnvelope: MessageLeftRedEnvelopeBean? = null
    /**
     * Tells onResultActivityResult to let the arrived dialog also trigger the next message.
     */
    private var needRedArrivedDialog = false

    /**
     * Request for the next envelope that is still owed. It survives until tryRequestFeedMessage
     * finds the fragment visible and in the foreground.
     */
    private var needRequestFeedMessage = false
    private var inputPopup: BasePopupView? = null
    private var insertPosition = -1
    /**
     * Non-ad rows inserted since the last feed request. It is reset to 0 each time the threshold
     * fires.
     */
    private var currentInsertCount = 0
    /**
     * Delayed job that fires one random-message request. It is cancelled before a new one is
     * launched, so at most one wait is pending.
     */
    private var oneRandomMessageJob: Job? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    private val gsonLazy = lazy { Gson() }
    /**
     * Set when a take result arrives while the fragment is not resumed, so onResume can replay it.
     */
    private var pendingResumeRefresh = false
    private var isFirstResume = true
    /**
     * Money and withdraw-task snapshot. It is refreshed by onPageRefreshed and overwritten field
     * by field in onPageLoaded.
     */
    private var refreshBean: ChatGroupPageRefreshBean? = ChatGroupPageRefreshBean()
    private var pageBean: ChatGroupPageBean? = null

    /**
     * 记录当前配置的结果页返回次数阈值
     */
    private var lastBackFromResultNum = 0

    /**
     * Posted after a touch ends. It restores autoScroll and glides to the last row, and does
     * nothing when the list is empty.
     */
    private val resumeScrollRunnable = Runnable {
        LogUtil.d(TAG, "list_up_count_down_can_scroll")
        autoScroll = true

        val position = messageAdapter.items.size
        if (position > 0) {
            mDatabind.rvChatGroup.smoothScrollToPosition(position - 1)
        }
    }

    private val randomMessageRunnable = Runnable {
        onDelayedRandomMessage()
    }

    /**
     * Lets a type 1 group start random messages after the delay set in onPageLoaded or after a
     * newer envelope was opened.
     */
    private fun onDelayedRandomMessage() {
        needRandomMessageOnShow = true
        startOneRandomMessage(1)
    }

    /**
     * Four row types are registered in initRecyclerView. The envelope binder calls
     * redEnvelopeListener when a row is tapped.
     */
    private val messageAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }

    /**
     * Handles a tap on an envelope row. It stops on an invalid fragment or when canOpenRedEnvelope
     * refuses, and otherwise records the envelope before choosing a take path.
     */
    private val redEnvelopeListener =
        object : OnRedEnvelopeListener {
            override fun openRedEnvelope(redEnvelopeBean: MessageLeftRedEnvelopeBean) {
                if (isFragmentInvalid()) {
                    return
                }

                if (!canOpenRedEnvelope(redEnvelopeBean)) {
                    return
                }

                currentRedEnvelope = redEnvelopeBean

                // cancelRandomRequest runs only on the first open while nothing is pending. Later
                // opens just keep the flag set.
                if (groupType == 1 || groupType == 2) {
                    if (!isRedPending) {
                        mViewModel.cancelRandomRequest()
                    }

                    isRedPending = true
                }

                // hb_type 3 and 4 are the newer kinds. Type 4 in group 1 goes through an expiry
                // check, and its result decides whether to take it.
                val isNewerRed = redEnvelopeBean.hb_type == 3 || redEnvelopeBean.hb_type == 4
                LogUtil.d(TAG, "is_newer:$isNewerRed  red_type:${redEnvelopeBean.hb_type}")

                if (groupType == 1) {
                    if (isNewerRed) {
                        mDatabind.rvChatGroup.removeCallbacks(randomMessageRunnable)
                        if (redEnvelopeBean.hb_type == 4) {
                            checkNewerRedExpire(1)
                            return
                        }
                    }
                } else if (groupType == 3) {
                    // Stops the group type 3 countdown so it cannot ask for the next envelope
                    // while this one is being taken.
                    countDownJob?.run {
                        if (!isCancelled || !isCompleted || isActive) {
                            cancel()
                        }
                    }
                }

                // hb_type 2 with ad_status 1 takes only after the ad dialog finishes, while any
                // other type outside 1 and 3 is taken at once. Types 1 and 3 always pass through
                // ADTransitionDialog.show first.
                if (redEnvelopeBean.hb_type != 1 && redEnvelopeBean.hb_type != 3) {
                    if (redEnvelopeBean.hb_type == 2 && redEnvelopeBean.ad_status == 1) {
                        // 显示广告
                        ADTransitionDialog.showWithTip(mActivity, "观看5s广告即可到账") {
                            takeRedEnvelope(2)
                        }

                        return
                    }

                    takeRedEnvelope(2)
                    return
                }

                ADTransitionDialog.show(mActivity) {
                    takeRedEnvelope(if (isNewerRed) 3 else 2)
                }
            }
        }

    override fun layoutId(): Int = R.layout.fragment_chat_group

    /**
     * The layout binds to this fragment, a Controller and the view model, so click handlers in XML
     * reach the Controller methods.
     */
    override fun initData() {
        mDatabind.fragment = this

        mDatabind.controller = Controller()

        mDatabind.viewModel = mViewModel

        mDatabind.tvGroupName.text = groupName
    }

    /**
     * parseArguments must run first, because every later step and observer reads groupType. It
     * throws when the jump flag read from arguments is false.
     */
    override fun initView(savedInstanceState: Bundle?) {
        parseArguments(savedInstanceState)

        LogUtil.d(TAG, "groupType:$groupType  groupName:$groupName")

        // Group types 2 and 3 may start random messages as soon as the page loads. Type 1 waits
        // for onPageLoaded to decide.
        if (groupType != 1) {
            needRandomMessageOnShow = true
        }

        // Pull-to-refresh stays disabled until the first successful page load enables it.
        mDatabind.refreshLayout.setEnabledRefresh(false)

        // Registration is checked first so a repeated initView does not register twice.
        // onDestroyView undoes it.
        EventBus.getDefault().run {
            if (!isRegistered(this@ChatGroupFragment)) {
                register(this@ChatGroupFragment)
            }
        }

        setStatusBarPadding()

        registerResultLauncher()

        registerNetworkReceiver()

        setListeners()

        initRecyclerView()

        setTouchListener()
    }

    private fun setStatusBarPadding() {
        StatusBarUtil.immerse(activity)
        ViewUtil.setHeight(mDatabind.flStatusBar, StatusBarUtil.getStatusBarHeight(activity))
    }

    /**
     * The touch listener only watches gestures. onListTouch returns false, so the list still
     * scrolls normally.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener() {
        mDatabind.rvChatGroup.setOnTouchListener(
            View.OnTouchListener { v, event ->
                return@OnTouchListener onListTouch(v, event)
            },
        )
    }

    private fun onListTouch(
        v: View?,
        event: MotionEvent,
    ): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtil.d(TAG, "list_down_can_not_scroll")
                // A new touch cancels any pending resume, so autoScroll stays off while the finger
                // is down.
                mDatabind.root.removeCallbacks(resumeScrollRunnable)
                autoScroll = false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            -> {
                LogUtil.d(TAG, "list_up_can_not_scroll")
                mDatabind.root.run {
                    // The wait is static_oper_time seconds, for example 3 gives 3000 ms. A missing
                    // value gives 0 and the runnable posts immediately.
                    postDelayed(resumeScrollRunnable, 1000L * (pageBean?.static_oper_time ?: 0))
                }
            }
        }

        return false
    }

    /**
     * Only type and name are saved. parseArguments prefers these values over arguments when the
     * fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PARAM_CHAT_GROUP_TYPE, groupType ?: -1)
        outState.putString(PARAM_CHAT_GROUP_NAME, groupName)
    }

    private fun parseArguments(savedInstanceState: Bundle?) {
        // getInt and getString with a default never return null. Whenever a saved state bundle
        // exists its values win (onSaveInstanceState stores type and name), and arguments are
        // read only when there is no saved state.
        groupType =
            savedInstanceState?.getInt(PARAM_CHAT_GROUP_TYPE, -1)
                ?: arguments?.getInt(PARAM_CHAT_GROUP_TYPE, -1)

        groupName =
            savedInstanceState?.getString(PARAM_CHAT_GROUP_NAME, "")
                ?: arguments?.getString(PARAM_CHAT_GROUP_NAME, "")

        // The check fires only when the value is exactly false. Saved state yields a String, so
        // only arguments read without saved state, with the flag false or absent, can throw.
        val isLegalJump: Any? =
            savedInstanceState?.getString(PARAM_CHAT_GROUP_IS_LEGAL_JUMP, "")
                ?: arguments?.getBoolean(PARAM_CHAT_GROUP_IS_LEGAL_JUMP, false)
        if (isLegalJump == false) {
            throw IllegalAccessError("Please use 'ChatGroupJumpHelper' to jump!")
        }
    }

    private fun setListeners() {
        mDatabind.refreshLayout.setOnRefreshListener {
            onPullRefresh()
        }

        mDatabind.includeInput.root.setOnClickListener { view ->
            onInputBarClick(view)
        }
    }

    /**
     * Input is refused until the page data exists, so sent messages have a group to request
     * replies from.
     */
    private fun onInputBarClick(view: View?) {
        if (mViewModel.pageLiveData.value?.data == null) {
            ToastHelper.show("请耐心等待页面数据加载完成！")
            return
        }

        showInputDialog()
    }

    /**
     * Action 2 adds the loaded block to the list; onPageLoaded uses pullMoreAddPosition 1 (the
     * default) to prepend it.
     */
    private fun onPullRefresh() {
        if (isFragmentInvalid()) {
            return
        }

        requestPageData(2)
    }

    /**
     * Synchronized on the fragment instance, the same lock used by tryRequestFeedMessage and
     * hasRedEnvelopeOfTypes. from is only logged.
     */
    @Synchronized
    private fun startOneRandomMessage(from: Int) {
        if (mActivity == null) {
            return
        }

        LogUtil.d(TAG, "start_one_random_message_call_position:$from")

        val data = mViewModel.pageLiveData.value
        LogUtil.d(
            TAG,
            "start_one_random_message:${mViewModel.isRandomRequesting()}" +
                " ${data?.data != null}   isVisible=$isVisible" +
                "  isResumed=$isResumed isHidden=$isHidden" +
                "${ActivityUtil.isForeground(mActivity!!)}  $needRandomMessageOnShow",
        )

        // A request already in flight ends this call. The reply calls this method again, which
        // keeps one chain of requests.
        if (isFragmentInvalid() || mViewModel.isRandomRequesting()) {
            return
        }

        // Requests are made only with page data, a visible fragment, a foreground activity and the
        // gate flag set; otherwise the chain stops until onResume, a network change or a dialog
        // callback calls again.
        if (mViewModel.pageLiveData.value?.data != null &&
            isVisible &&
            ActivityUtil.isForeground(mActivity!!) &&
            needRandomMessageOnShow
        ) {
            oneRandomMessageJob?.run {
                if (!isCancelled || !isCompleted || isActive) {
                    cancel()
                }
            }

            oneRandomMessageJob =
                lifecycleScope.launch {
                    // ad_msg_rate is in seconds, defaulting to 5, so the request fires 5000 ms
                    // later. Visibility is checked again after the wait.
                    val adRate = pageBean?.ad_msg_rate ?: 5
                    delay(adRate * 1000L)

                    if (isVisible && !isFragmentInvalid()) {
                        // The second argument is "2" while an envelope is pending or in group type
                        // 3, and "0" otherwise.
                        mViewModel.requestChatGroupOneRandomMessage(
                            groupType.toString(),
                            if (!isRedPending) {
                                if (groupType == 3) "2" else "0"
                            } else {
                                "2"
                            },
                        )
                    }
                }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun createObserver() {
        // Every view-model stream is observed with the fragment as owner. Each handler below does
        // its own validity and null checks.
        mViewModel.pageLiveData.observe(this) { resource ->
            onPageResult(resource)
        }

        mViewModel.messageBackLiveData.observe(this) { bean ->
            onMessageBackLoaded(bean)
        }

        mViewModel.takeRedLiveData.observe(this) { bean ->
            onTakeRedResult(bean)
        }

        mViewModel.redEnvelopeExpiredLiveData.observe(this) { isExpired ->
            onRedEnvelopeExpired(isExpired)
        }

        mViewModel.refreshPageLiveData.observe(this) { bean ->
            onPageRefreshed(bean)
        }

        mViewModel.newerRedExpireLiveData.observe(this) { bean ->
            onNewerRedExpire(bean)
        }

        mViewModel.resultLiveData.observe(this) { bean ->
            onNewerRedResult(bean)
        }

        mViewModel.feedMessageLiveData.observe(this) { bean ->
            onFeedMessageLoaded(bean)
        }

        mViewModel.randomMessageLiveData.observe(this) { bean ->
            onRandomMessageLoaded(bean)
        }

        mViewModel.nextRedLiveData.observe(this) { bean ->
            onNextRedLoaded(bean)
        }
    }

    /**
     * The envelope is marked status 2 before the result is shown. If the fragment is not resumed,
     * the result waits in pendingResumeRefresh.
     */
    private fun onTakeRedResult(bean: ChatGroupResultBean?) {
        if (isFragmentInvalid() || bean == null) {
            return
        }

        currentRedEnvelope?.hb_status = 2
        setRedEnvelopeStatus(currentRedEnvelope, 2)

        if (isResumed) {
            handleTakeRedResult(bean)
        } else {
            pendingResumeRefresh = true
        }

        // Only group types 1 and 2 use isRedPending, so only they release it here.
        if (groupType == 1 || groupType == 2) {
            isRedPending = false
        }
    }

    override fun onResume() {
        super.onResume()

        // Each resume tries to restart the random chain, which may have stopped while the screen
        // was hidden.
        startOneRandomMessage(2)

        // The first page load happens on the first resume, after createObserver has attached the
        // observers.
        if (isFirstResume) {
            isFirstResume = false

            requestPageData(1)
        }

        // The deferred result is read back from takeRedLiveData, so the latest take result is what
        // gets shown.
        if (pendingResumeRefresh) {
            pendingResumeRefresh = false

            handleTakeRedResult(mViewModel.takeRedLiveData.value)
        }

        StatusBarUtil.applyStatusBarStyle(activity)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onMessageBackLoaded(bean: ChatGroupMessageBackBean?) {
        if (isFragmentInvalid() || bean == null) {
            return
        }

        val backList = bean.list

        // 新消息中含红包时，结束上一个未领取的红包
        val firstRedIndex = bean.list?.indexOfFirst { it.type == 1 }
        // A reply batch that contains an envelope (type 1) first closes the oldest unclaimed
        // envelope in group types 1 and 2.
        if (firstRedIndex != -1) {
            finishTookLastRed()
        }

        if (!backList.isNullOrEmpty()) {
            for (index in backList.indices) {
                val item = backList[index]
                messageList = addMessageToList(item, messageList!!)
            }
        }

        // The whole list is rebound. notifyDataSetChanged does not call onItemRangeInserted, so
        // these rows do not count toward the feed threshold.
        messageAdapter.items = messageList!!
        messageAdapter.notifyDataSetChanged()

        mDatabind.rvChatGroup.scrollToPosition((messageList?.size ?: 0) - 1)

        // A new envelope in group type 3 starts its countdown; the method returns early while a
        // countdown is still running.
        if (groupType == 3 && firstRedIndex != -1) {
            startSpellSpeedCountDown()
        }
    }

    override fun refreshRandomMessage() {
        requestPageData(1)
    }

    private fun registerResultLauncher() {
        resultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) { result ->
                onResultActivityResult(result)
            }
    }

    /**
     * actionType 1 loads the page afresh and 2 adds a block. pullMoreAddPosition is passed through
     * and comes back on pageBean.
     */
    private fun requestPageData(
        actionType: Int,
        pullMoreAddPosition: Int? = 1,
    ) {
        mViewModel.requestChatGroupPageData(actionType.toString(), groupType.toString(), pullMoreAddPosition)
    }

    /**
     * from is only logged. The loading dialog stays up until later handlers dismiss it; the answer
     * arrives in onNewerRedExpire.
     */
    private fun checkNewerRedExpire(from: Int) {
        LogUtil.d(TAG, "check_newer_red_expire:call_position=$from")

        mActivity?.run {
            LoadingDialogHelper.show(this, "检测中")
        }

        mViewModel.requestChatGroupNewerRedOutDate()
    }

    /**
     * Counts returns from the result page against cpad_switch_reward_run_view. With threshold 3
     * and a stored count of 2, the count becomes 3, ad 10015 is shown, and 0 is stored. A
     * threshold of 0 or less skips counting.
     */
    private fun handleBackFromResult() {
        val curBackFromResultNum = pageBean?.cpad_switch_reward_run_view ?: 0
        if (curBackFromResultNum > 0) {
            var backFromCount =
                SpUtil.getInt(
                    KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT,
                    0,
                )

            // lastBackFromResultNum starts at 0 in each instance, so the first counted return in a
            // new fragment also resets the stored count, to 1 after the increment.
            if (lastBackFromResultNum != curBackFromResultNum) { // 配置变了
                lastBackFromResultNum = curBackFromResultNum

                backFromCount = 0
            }

            ++backFromCount

            LogUtil.d(TAG, "back_from_count=$backFromCount  curBackFromResultNum=$curBackFromResultNum")

            if (backFromCount >= curBackFromResultNum) {
                AdHelper.showAd(
                    mActivity,
                    10015,
                )

                backFromCount = 0
            }

            SpUtil.putInt(
                KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT,
                backFromCount,
            )
        }
    }

    /**
     * A null bean leaves the old snapshot in place, so the money display only changes on real
     * data.
     */
    private fun onPageRefreshed(bean: ChatGroupPageRefreshBean?) {
        if (isFragmentInvalid() || bean == null) {
            return
        }

        refreshBean = bean

        updateMoneyProgress()
    }

    @SuppressLint("SetTextI18n")
    private fun updateMoneyProgress() {
        // The money text goes through the view model so the binding can show it.
        mViewModel.userMoneyLiveData.value = (refreshBean?.user_money).toString()

        // has_de_tx 1 hides the progress area whatever the video counts are.
        if (refreshBean?.ew_tx_task?.has_de_tx == 1) {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
            return
        }

        // For example video_num 10 and user_video_num 4 show "4/10". A max of 0 or a missing task
        // hides the area.
        val maxProgress = refreshBean?.ew_tx_task?.video_num ?: 0
        val currentProgress = refreshBean?.ew_tx_task?.user_video_num ?: 0
        if (maxProgress > 0) {
            mDatabind.includeMoneyWithdrawProgress.run {
                if (root.visibility != View.VISIBLE) {
                    root.visible()
                }

                progressBar.max = maxProgress
                progressBar.progress = currentProgress

                tvProgress.text = "${progressBar.progress}/${progressBar.max}"
            }
        } else {
            mDatabind.includeMoneyWithdrawProgress.root.gone()
        }
    }

    /**
     * hb_type 2 results show the dialog in place. Other types open the result page, and group type
     * 3 marks that the dialog shown on return must also fetch the next envelope.
     */
    private fun handleTakeRedResult(bean: ChatGroupResultBean?) {
        if (bean == null) return

        if (currentRedEnvelope?.hb_type == 2) {
            showRedArrivedDialog(
                BigDecimal(bean.hongbao_money ?: "0.00").toPlainString(),
                groupType == 3,
            )
        } else {
            if (groupType == 3) {
                needRedArrivedDialog = true
            }

            openResultPage(bean)
        }
    }

    /**
     * needSendNewMsg makes the dialog's first callback start the next message. backFromResultPage
     * makes it count the return toward the ad threshold.
     */
    private fun showRedArrivedDialog(
        money: String,
        needSendNewMsg: Boolean? = false,
        backFromResultPage: Boolean? = false,
    ) {
        // Measured only while the cached value is not positive. The stored value is written to
        // SpUtil under KEY_CHAT_GROUP_MONEY_REGION_TOP.
        if (moneyRegionTop <= 0) {
            val moneyRegionLocation = intArrayOf(0, 0)
            mDatabind.includeMoney.root.getLocationInWindow(moneyRegionLocation)
            moneyRegionTop = moneyRegionLocation[1]

            SpUtil.putInt(
                KEY_CHAT_GROUP_MONEY_REGION_TOP,
                moneyRegionTop,
            )

            LogUtil.d(
                TAG,
                "money_region_x:${DensityUtil.px2dp(moneyRegionLocation[0])},y:${
                    DensityUtil.px2dp(moneyRegionLocation[1])
                }",
            )
        }

        ChatGroupRedArrivedDialog.show(
            mActivity,
            refreshBean?.user_money ?: "0.00",
            money,
            moneyRegionTop,
            {
                // Closing the dialog always refreshes money. For a new message, group type 1
                // restarts random messages and group type 3 asks for the next envelope.
                requestMoneyInfo()

                if (backFromResultPage == true) {
                    handleBackFromResult()
                }

                if (needSendNewMsg == true) {
                    when (groupType) {
                        1 -> {
                            needRandomMessageOnShow = true
                            startOneRandomMessage(7)
                        }

                        3 -> {
                            needRequestFeedMessage = true
                            tryRequestFeedMessage()
                        }
                    }
                }
            },
        ) {
            // The second action opens the same withdraw flow as the withdraw button.
            mDatabind.controller?.onClickWithdraw()
        }
    }

    /**
     * An empty reply immediately re-enters startOneRandomMessage, which waits ad_msg_rate again
     * before asking.
     */
    private fun onRandomMessageLoaded(bean: ChatGroupRandomMessageBean?) {
        if (isFragmentInvalid()) {
            return
        }

        if (bean == null || (bean.list?.size ?: 0) <= 0) {
            // 如果没有消息，重新查询
            startOneRandomMessage(3)

            return
        }

        val firstRedIndex = bean.list?.indexOfFirst { it.type == 1 }
        if (firstRedIndex != -1) {
            finishTookLastRed()
        }

        // Only the first message of the reply is added. Later entries are ignored, although the
        // type 1 search above scans all of them.
        val infoBean = bean.list?.get(0)
        messageList = addMessageToList(infoBean, messageList!!)

        messageAdapter.items = messageList!!

        val size = messageList?.size ?: 0
        if (size > 1) {
            // The new last row is announced. Rows from the previous last one on are rebound, so
            // neighbouring views can update.
            messageAdapter.notifyItemInserted(size - 1)
            messageAdapter.notifyItemRangeChanged(size - 2, size - 1)

            if (autoScroll) {
                mDatabind.rvChatGroup.smoothScrollToPosition(size - 1)
            }
        }

        if (groupType == 3 && firstRedIndex != -1) {
            startSpellSpeedCountDown()
        }

        // Each handled reply schedules the next random request, which keeps the chain running.
        startOneRandomMessage(4)
    }

    private fun onRedEnvelopeExpired(isExpired: Boolean) {
        if (isFragmentInvalid()) {
            return
        }

        if (isExpired) {
            LogUtil.d(TAG, "get_one_random_msg333:expire")

            // Expiry closes the oldest unclaimed envelope and releases the pending flag, but only
            // in group types 1 and 2.
            if (groupType == 1 || groupType == 2) {
                finishTookLastRed()

                isRedPending = false
            }
        }
    }

    private fun onNewerRedExpire(bean: ChatGroupNewerRedExpireBean?) {
        if (isFragmentInvalid() || bean == null) {
            return
        }

        // is_expire false means the envelope is still valid, so the take request goes out and its
        // reply reaches onNewerRedResult. Otherwise the envelope is marked 3 and random messages
        // resume.
        if (bean.is_expire == false) { // 去领取
            activity?.run {
                LoadingDialogHelper.show(this, "正在领取中")
            }

            mViewModel.requestChatGroupTakeNewerRedResult()
        } else { // 过期
            isRedPending = false

            // 新人红包过期，更新状态
            setRedEnvelopeStatus(currentRedEnvelope, 3)

            needRandomMessageOnShow = true
            startOneRandomMessage(9)
        }
    }

    private fun startSpellSpeedCountDown() {
        LogUtil.d(TAG, "spell_speed_group_count_down_job:${countDownJob?.isCompleted}  ${countDownJob?.isCancelled} ${countDownJob?.isActive}")
        // A running countdown ends this call. A null job compares as not false, so the first call
        // continues.
        if (countDownJob?.isCompleted == false) {
            return
        }

        var leftRedBean: MessageLeftRedEnvelopeBean? = null

        // Searches from the top, so the earliest unclaimed envelope drives the countdown.
        for (index in 0 until messageAdapter.items.size) {
            if (messageAdapter.items[index] is MessageLeftRedEnvelopeBean) {
                val bean = messageAdapter.items[index] as MessageLeftRedEnvelopeBean
                if (bean.hb_status == 1) { // 定位到第一个未领取的左红包
                    leftRedBean = bean

                    break
                }
            }
        }

        var leftRedExpire = leftRedBean?.expire ?: 0
        LogUtil.d(TAG, "spell_speed_group_count_down:$leftRedExpire")
        if (leftRedBean != null &&
            leftRedExpire > 0
        ) {
            // expire counts whole seconds. An expire of 5 finishes after about five 1 s delays,
            // and an expire of 0 or no unclaimed envelope starts nothing.
            countDownJob =
                lifecycleScope.launch(Dispatchers.Default) {
                    while (leftRedExpire > 0) {
                        delay(1000L)
                        leftRedExpire--
                    }
                }

            countDownJob?.run {
                invokeOnCompletion {
                    LogUtil.d(TAG, ("start_next_red:${it?.localizedMessage}  ${it?.message}"))
                    // Cancellation passes a CancellationException, so only a countdown that ran to
                    // the end requests the next envelope.
                    if (it == null) {
                        needRequestFeedMessage = true

                        tryRequestFeedMessage()
                    }
                }
            }
        }
    }

    /**
     * Feed rows arrive after the insert observer crosses its threshold. They are appended and only
     * the first entry is used.
     */
    private fun onFeedMessageLoaded(bean: ChatGroupFeedMessageBean?) {
        if (isFragmentInvalid()) {
            return
        }

        if (bean == null) {
            return
        }

        if ((bean.list?.size ?: 0) <= 0) {
            return
        }

        val infoBean = bean.list?.get(0)
        messageList = addMessageToList(infoBean, messageList!!)

        messageAdapter.items = messageList!!

        val size = messageList?.size ?: 0
        if (size > 1) {
            // The feed item was appended, so the notify reports the last index, wherever the insert
            // observer's slot was. The bound check keeps the notify inside the adapter's item count.
            val insertAt = size - 1
            if (insertAt < messageAdapter.items.size) {
                messageAdapter.notifyItemInserted(insertAt)
                messageAdapter.notifyItemRangeChanged(insertAt - 1, size - 1)
            }

            if (autoScroll) {
                mDatabind.rvChatGroup.smoothScrollToPosition(size - 1)
            }
        }
    }

    private fun onNextRedLoaded(bean: ChatGroupGetNextRedBean?) {
        if (isFragmentInvalid()) {
            return
        }

        // finish true shows the run-out toast and adds nothing.
        if (bean?.finish == true) {
            ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))

            return
        }

        // An empty reply leaves the request owed. A later network change or dialog callback
        // retries it through tryRequestFeedMessage.
        if (bean == null || (bean.list?.size ?: 0) <= 0) {
            needRequestFeedMessage = true

            return
        }

        val infoBean = bean.list?.get(0)
        messageList = addMessageToList(infoBean, messageList!!)

        messageAdapter.items = messageList!!

        val size = messageList?.size ?: 0
        if (size > 1) {
            messageAdapter.notifyItemInserted(size - 1)
            messageAdapter.notifyItemRangeChanged(size - 2, size - 1)

            if (autoScroll) {
                mDatabind.rvChatGroup.smoothScrollToPosition(size - 1)
            }
        }

        // The search runs on the new reply, so only a batch that brings an envelope restarts the
        // countdown.
        val firstRedIndex = bean.list?.indexOfFirst { it.type == 1 }

        if (groupType == 3 && firstRedIndex != -1) {
            startSpellSpeedCountDown()
        }
    }

    private fun onPageResult(resource: Resource<ChatGroupPageBean>?) {
        // Binding gets every status before the validity check, so loading and error states still
        // reach the layout.
        mDatabind.resource = resource

        if (isFragmentInvalid()) {
            return
        }

        if (resource == null) {
            return
        }

        // Every status replaces pageBean, including results without data.
        pageBean = resource.data

        when (resource.status) {
            Status.SUCCESS -> {
                onPageLoaded()
            }

            else -> {
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged", "SetTextI18n")
    private fun onPageLoaded() {
        mDatabind.refreshLayout.run {
            setEnabledRefresh(true)
            setRefreshing(false)
        }

        mDatabind.tvGroupName.text = "$groupName(${pageBean?.people_num})"

        // The page carries the same money and task fields as the refresh call. Copying them lets
        // updateMoneyProgress and Controller read one snapshot. The task fields are copied only
        // when ew_tx_task already exists.
        refreshBean?.run {
            user_money = pageBean?.user_money
            ew_tx_task?.run {
                sy_dk_num = pageBean?.sy_dk_num
                user_video_num = pageBean?.user_video_num
                video_num = pageBean?.video_num
                has_de_tx = pageBean?.has_de_tx
            }
            hb_tx_task = pageBean?.hb_tx_task
        }

        updateMoneyProgress()

        var firstInsertItemPosition = 0

        // Action 1 drops all rows and rebuilds from the page list.
        if (pageBean?.pageActionType == 1) {
            messageList?.clear()

            val list = pageBean?.list
            if (!list.isNullOrEmpty()) {
                for (index in list.indices) {
                    val item = list[index]
                    messageList = addMessageToList(item, messageList!!)
                }
            }
        } else if (pageBean?.pageActionType == 2) {
            // Action 2 closes the oldest unclaimed envelope when the block brings a new one, in
            // group types 1 and 2.
            val firstRedIndex = pageBean?.list?.indexOfFirst { it.type == 1 }

            if (firstRedIndex != -1) {
                finishTookLastRed()
            }

            var tempList: MutableList<Any>? = mutableListOf()

            val list = pageBean?.list
            if (!list.isNullOrEmpty()) {
                for (index in list.indices) {
                    val item = list[index]
                    tempList = addMessageToList(item, tempList!!)
                }

                val size = tempList?.size ?: 0
                if (size > 0) {
                    // Index of the last row of the new block when it is prepended. For example 4
                    // new rows give 3, which is scrolled to below.
                    firstInsertItemPosition = size - 1
                    messageList?.let {
                        // pullMoreAddPosition 1 prepends at 0. Any other value appends after the
                        // current rows.
                        val insertAt = if (pageBean?.pullMoreAddPosition == 1) 0 else messageAdapter.items.size
                        it.addAll(insertAt, tempList!!)
                    }
                }
            }
        }

        messageAdapter.items = messageList!!
        messageAdapter.notifyDataSetChanged()

        if (pageBean?.pageActionType == 1) {
            if (pageBean?.finish == true) {
                ToastHelper.show(getString(R.string.chat_group_tip_red_run_out))
            }

            mDatabind.rvChatGroup.smoothScrollToPosition((messageList?.size ?: 0) - 1)

            // Group types 2 and 3 already have the gate set from initView. Type 1 starts now
            // unless a newer envelope is showing, in which case the runnable fires after 10 s.
            if (groupType != 1) {
                startOneRandomMessage(6)
            } else {
                if (hasRedEnvelopeOfTypes(intArrayOf(3, 4))) { // 已显示新人红包，则延迟显示随机消息
                    needDelayedRandomMessage = true
                } else {
                    needRandomMessageOnShow = true
                    startOneRandomMessage(5)
                }

                if (needDelayedRandomMessage) {
                    needDelayedRandomMessage = false

                    mDatabind.rvChatGroup.postDelayed(randomMessageRunnable, 1000 * 10L)
                }
            }
        } else if (pageBean?.pageActionType == 2) {
            mDatabind.rvChatGroup.scrollToPosition(firstInsertItemPosition)
        }

        val firstRedIndex = pageBean?.list?.indexOfFirst { it.type == 1 }
        if (groupType == 3 && firstRedIndex != -1) {
            startSpellSpeedCountDown()
        }

        // Ad 10014 is shown when the page switch is 1 and either DateUtil.isFlagSet(63) is false
        // or no value is stored under KEY_ENTER_CHAT_GROUP. The current date is stored afterwards.
        if (pageBean?.cpad_switch_mrscjrhbqym == 1) {
            if (!DateUtil.isFlagSet(
                    63,
                ) || TextUtils.isEmpty(
                    SpUtil.getString(
                        KEY_ENTER_CHAT_GROUP,
                        "",
                    ),
                )
            ) {
                AdHelper.showAd(
                    mActivity,
                    10014,
                )

                SpUtil.putString(
                    KEY_ENTER_CHAT_GROUP,
                    DateUtil.getCurrentDate(),
                )
            }
        }
    }

    /**
     * Converts one server message into its row class. It returns null only for a null bean, and
     * otherwise returns the list it was given, with the item added when parsing succeeds.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun addMessageToList(
        bean: ChatGroupMessageBean?,
        list: MutableList<Any>,
    ): MutableList<Any>? {
        if (bean == null) {
            return null
        }

        // Every envelope enters the list as status 1, the unclaimed state that later searches look
        // for.
        if (bean.type == 1) {
            bean.hb_status = 1
        }

        bean.group_type = groupType

        // A JSON round trip copies the shared fields into the chosen class: 1 envelope, 2 left
        // text, 3 right text, 4 ad, anything else Any.
        val itemJson = getGson().toJson(bean)
        val itemClass: Class<out Any> =
            when (bean.type) {
                1 -> MessageLeftRedEnvelopeBean::class.java
                2 -> MessageLeftTextBean::class.java
                3 -> MessageRightTextBean::class.java
                4 -> MessageLeftADBean::class.java
                else -> Any::class.java
            }

        // A parse failure drops just this item. The list is still returned.
        runCatching {
            val itemBean: Any = getGson().fromJson(itemJson, itemClass)
            list.add(itemBean)
        }

        return list
    }

    /**
     * Newer-envelope results always open the result page and always ask the dialog on return to
     * start the next message.
     */
    private fun onNewerRedResult(bean: ChatGroupResultBean?) {
        if (isFragmentInvalid() || bean == null) {
            return
        }

        isRedPending = false

        currentRedEnvelope?.hb_status = 2
        setRedEnvelopeStatus(currentRedEnvelope, 2)

        needRedArrivedDialog = true

        bean.is_newer_red = true

        openResultPage(bean)
    }

    /**
     * Only RESULT_OK shows the dialog. The amount comes from the result intent and defaults to
     * "0.00".
     */
    private fun onResultActivityResult(result: ActivityResult) {
        if (result.resultCode == AppCompatActivity.RESULT_OK) {
            val money =
                result.data?.getStringExtra(PARAM_CHAT_GROUP_GET_MONEY)
                    ?: "0.00"

            if (needRedArrivedDialog) {
                needRedArrivedDialog = false

                showRedArrivedDialog(BigDecimal(money).toPlainString(), true, true)
            } else {
                showRedArrivedDialog(BigDecimal(money).toPlainString(), backFromResultPage = true)
            }
        }
    }

    /**
     * @describe 打开领取结果页面
     */
    private fun openResultPage(bean: ChatGroupResultBean) {
        bean.group_type = groupType
        // The result bean travels to ChatGroupResultFragment as JSON under
        // PARAM_CHAT_GROUP_TAKE_RED_RESULT, and its answer comes back through resultLauncher.
        val fragment = ChatGroupResultFragment()
        fragment.arguments =
            bundleOf(
                PARAM_CHAT_GROUP_TAKE_RED_RESULT to
                    getGson()
                        .toJson(bean),
            )

        BaseReplaceFragmentActivity
            .startForResult(
                fragment,
                mActivity,
                resultLauncher,
            )
    }

    private fun registerNetworkReceiver() {
        networkReceiver = NetworkChangeReceiver()

        networkReceiver?.setOnNetworkChangeListener {
            onNetworkChanged()
        }

        val filter = IntentFilter()
        // Listens for the connectivity broadcast. onDestroyView unregisters the same receiver from
        // the activity.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")

        mActivity?.registerReceiver(networkReceiver, filter)
    }

    /**
     * A network change that ClickUtils.canClick accepts for "networkChange" with 800 restarts
     * random messages. In group type 3 it also retries an owed next-envelope request.
     */
    private fun onNetworkChanged() {
        if (!ClickUtils.canClick(
                "networkChange",
                800,
            )
        ) {
            return
        }

        startOneRandomMessage(8)

        if (groupType == 3) {
            tryRequestFeedMessage()
        }
    }

    /**
     * Shares the instance lock with startOneRandomMessage and can be reached from the countdown
     * completion handler.
     */
    @Synchronized
    private fun tryRequestFeedMessage() {
        if (!needRequestFeedMessage ||
            isFragmentInvalid() ||
            !isVisible ||
            !ActivityUtil.isForeground(mActivity!!)
        ) {
            return
        }

        // The flag is cleared only once the request goes out, so a refused attempt can be retried
        // later.
        needRequestFeedMessage = false

        mViewModel.requestChatGroupGetNextRed(groupType.toString())
    }

    /**
     * Each row class must be registered before items are set, or the adapter has no binder for it.
     */
    private fun initRecyclerView() {
        messageAdapter.apply {
            register(
                MessageLeftTextBean::class.java,
                MessageLeftTextViewBinder(),
            )
            register(
                MessageRightTextBean::class.java,
                MessageRightTextViewBinder(),
            )
            register(
                MessageLeftRedEnvelopeBean::class.java,
                MessageLeftRedEnvelopeViewBinder(
                    redEnvelopeListener,
                ),
            )
            register(
                MessageLeftADBean::class.java,
                MessageLeftADViewBinder(),
            )
        }

        // Counts non-ad inserts. With appear_ad_msg_num missing (default 3), the third single-row
        // insert triggers requestFeedMessage and the count restarts at 0. Ad rows add nothing, so
        // a feed row does not count toward the next one.
        messageAdapter.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(
                    positionStart: Int,
                    itemCount: Int,
                ) {
                    LogUtil.d(
                        TAG,
                        "has_data_insert:itemCount=$positionStart  itemCount=$itemCount" +
                            " currentInsertMsgCount=$currentInsertCount" +
                            " appear_ad_msg_num=${pageBean?.appear_ad_msg_num}",
                    )

                    // 每插入一定数量的非广告消息后，请求一条信息流消息
                    if (messageAdapter.items[positionStart] !is MessageLeftADBean) {
                        currentInsertCount += itemCount
                        LogUtil.d(TAG, "final_currentInsertMsgCount=$currentInsertCount")

                        if (currentInsertCount >= (pageBean?.appear_ad_msg_num ?: 3)) {
                            LogUtil.d(TAG, "final_current_insert_position=$currentInsertCount")
                            insertPosition = positionStart + 1
                            requestFeedMessage()
                            currentInsertCount = 0
                        }
                    }
                }
            },
        )

        mDatabind.rvChatGroup.run {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            itemAnimator = null
            adapter = messageAdapter
        }
    }

    private fun getGson(): Gson = gsonLazy.value

    /**
     * Two callbacks feed the popup: each text change updates the send button and input LiveData,
     * and the send action calls onClickSend(2).
     */
    private fun showInputDialog() {
        inputPopup?.requestFocus()

        // With a popup already created, this shows it again if it was closed. A new popup is built
        // only on first use or after onClickSend(1) set isInputDialogPending.
        if (inputPopup != null && !isInputDialogPending) {
            if (inputPopup?.isShow != true) inputPopup?.show()
            return
        }

        isInputDialogPending = false

        inputPopup =
            ChatGroupInputDialog
                .show(
                    activity,
                    {
                        // The send button is active only for non-empty text. The stored content is
                        // trimmed.
                        mDatabind.includeInput.tvSend.isActivated = !TextUtils.isEmpty(it)

                        mViewModel.inputContentLiveData.value = it.trim()
                    },
                    {
                        mDatabind.controller?.onClickSend(2)

                        LogUtil.d(TAG, "send_content:$it")
                    },
                )
    }

    /**
     * Finds the row by equality with the bean and then rebinds only that row. A bean missing from
     * the list changes nothing.
     */
    private fun setRedEnvelopeStatus(
        bean: MessageLeftRedEnvelopeBean?,
        redStatus: Int,
    ) {
        val itemIndex = messageAdapter.items.indexOf(bean)
        if (itemIndex != -1 && messageAdapter.items[itemIndex] is MessageLeftRedEnvelopeBean) {
            (messageAdapter.items[itemIndex] as MessageLeftRedEnvelopeBean).hb_status = redStatus

            messageAdapter.notifyItemChanged(itemIndex)
        }
    }

    /**
     * Takes currentRedEnvelope, sending an empty id when there is none. from is only logged.
     */
    private fun takeRedEnvelope(from: Int) {
        LogUtil.d(TAG, "get_one_random_msg222:$from  ${currentRedEnvelope?.hongbao_id}")

        mActivity?.run {
            LoadingDialogHelper.show(this, "正在领取中")
        }

        // The loading dialog is shown first, and the reply reaches onTakeRedResult.
        mViewModel
            .requestChatGroupTakeRedEnvelope(currentRedEnvelope?.hongbao_id ?: "", groupType.toString())
    }

    /**
     * 检查红包是否可打开
     * @return  true 可打开  false 不能打开
     */
    private fun canOpenRedEnvelope(bean: MessageLeftRedEnvelopeBean?): Boolean {
        // Status checks apply only when the tapped envelope has the same hongbao_id as the last
        // opened one. Statuses 2, 3, 4 and 5 each show a toast and refuse.
        if (bean?.hongbao_id == currentRedEnvelope?.hongbao_id) {
            val redStatusStr =
                when (currentRedEnvelope?.hb_status) {
                    2 -> "该红包已领取！"

                    3 -> "该红包已过期！"

                    4 -> "该红包已失效！"

                    5 -> "该红包已领完！"

                    else -> ""
                }

            if (!TextUtils.isEmpty(redStatusStr)) {
                ToastHelper.show(redStatusStr)

                return false
            }
        }

        // This reads the previously opened envelope, since currentRedEnvelope is replaced only
        // after this check passes.
        if (currentRedEnvelope?.hb_type == 3 || currentRedEnvelope?.hb_type == 4) {
            if (mViewModel.isNewerRedOutDateRequesting()) {
                ToastHelper.show("该红包检测中，请勿重复操作！")
                return false
            }
        }

        if (mViewModel.isNewerRedTaking() || mViewModel.isTakingRedEnvelope()) {
            ToastHelper.show("该红包领取中，请勿重复领取！")
            return false
        }

        return true
    }

    /**
     * Sends one feed request only with page data, a visible fragment and a foreground activity,
     * and skips it while one is in flight.
     */
    private fun requestFeedMessage() {
        if (mActivity == null) {
            return
        }

        LogUtil.d(TAG, "request_one_feed_message:${mViewModel.isFeedRequesting()} ${mViewModel.pageLiveData.value?.data != null}   ${isVisible}  ${ActivityUtil.isForeground(mActivity!!)}")

        if (isFragmentInvalid() ||
            mViewModel.isFeedRequesting()
        ) {
            return
        }

        if (mViewModel.pageLiveData.value?.data != null &&
            isVisible &&
            ActivityUtil.isForeground(mActivity!!) &&
            isVisible &&
            !isFragmentInvalid()
        ) {
            mViewModel.requestChatGroupOneFeedMessage()
        }
    }

    /**
     * Returns true when any envelope row has one of the given hb_type values. It scans every row
     * without stopping early.
     */
    @Synchronized
    private fun hasRedEnvelopeOfTypes(types: IntArray): Boolean {
        var hasRedEnvelopeOfTypes = false

        for (index in 0 until messageAdapter.items.size) {
            if (messageAdapter.items[index] is MessageLeftRedEnvelopeBean) {
                val redEnvelopeBean = messageAdapter.items[index] as MessageLeftRedEnvelopeBean

                types.forEach {
                    if (redEnvelopeBean.hb_type == it) {
                        hasRedEnvelopeOfTypes = true
                    }
                }
            }
        }

        return hasRedEnvelopeOfTypes
    }

    /**
     * Group types 1 and 2 only. The earliest unclaimed envelope gets status 5, and at most one row
     * changes per call.
     */
    private fun finishTookLastRed() {
        if (groupType == 1 ||
            groupType == 2
        ) {
            LogUtil.d(TAG, "finish_took_last_red start")
            for (index in 0 until messageAdapter.items.size) {
                if (messageAdapter.items[index] is MessageLeftRedEnvelopeBean) {
                    val leftRedBean = messageAdapter.items[index] as MessageLeftRedEnvelopeBean

                    if (leftRedBean.hb_status == 1) {
                        LogUtil.d(TAG, "finish_took_last_red position=$index")

                        setRedEnvelopeStatus(
                            leftRedBean,
                            5,
                        )

                        break
                    }
                }
            }
        }
    }

    private fun requestMoneyInfo() {
        mViewModel.requestChatGroupRefreshPage()
    }

    /**
     * Bound to the layout through mDatabind.controller, so these methods run as click handlers.
     */
    inner class Controller {
        fun onClickBack() {
            LogUtil.d(TAG, "click_back")

            activity?.finish()
        }

        fun onClickWithdraw() {
            LogUtil.d(TAG, "click_withdraw")

            // Without the envelope withdraw task nothing opens. The callback refreshes money after
            // the withdraw flow.
            if (refreshBean?.hb_tx_task == null) {
                return
            }

            LogUtil.d(TAG, "withdraw_info_json:${getGson().toJson(refreshBean?.hb_tx_task)}")

            WithdrawEntryHelper.getInstance()
                .openWithdraw(
                    mActivity,
                    this@ChatGroupFragment,
                    refreshBean?.user_money?.toDouble() ?: 0.0,
                    refreshBean?.hb_tx_task?.total_num ?: 0,
                    refreshBean?.hb_tx_task?.lq_num ?: 0,
                ) {
                    requestMoneyInfo()
                }
        }

        /**
         * Uses the same "send_msg" throttle key as onClickSend, so one tap can block the other for
         * 800.
         */
        fun onClickMoneyWithdrawProgress() {
            if (!ClickUtils.canClick(
                    "send_msg",
                    800,
                )
            ) {
                return
            }

            val maxProgress = refreshBean?.ew_tx_task?.video_num ?: 0
            val currentProgress = refreshBean?.ew_tx_task?.user_video_num ?: 0
            val takeNum = refreshBean?.ew_tx_task?.sy_dk_num ?: 0

            // For example sy_dk_num 0 stops here even when the video progress is full.
            if (takeNum <= 0) {
                ToastHelper.show("今日打款机会已用完，请明日再来！")

                return
            }

            if (maxProgress <= 0) {
                mDatabind.includeMoneyWithdrawProgress.root.gone()

                ToastHelper.show("暂无现金打款任务！")

                return
            }

            // A full bar opens the nine-cell lottery, which refreshes money through its callback.
            // Otherwise the tip shows the videos left, for example 10 - 4 = 6, and takeNum.
            if (currentProgress >= maxProgress) {
                // 进度已满，打开九宫格抽奖
                NineLotteryFragment
                    .newInstance()
                    .apply {
                        setCallback {
                            requestMoneyInfo()
                        }

                        showDialog(this@ChatGroupFragment.parentFragmentManager)
                    }
            } else {
                ChatGroupMoneyWithdrawTipDialog
                    .show(
                        mActivity,
                        maxProgress - currentProgress,
                        takeNum,
                    )
            }
        }

        /**
         * from 1 marks the input popup for rebuilding; from 2 comes from the popup's send action.
         * Empty or blank input is refused with a toast.
         */
        fun onClickSend(from: Int) {
            if (!ClickUtils.canClick(
                    "send_msg",
                    800,
                )
            ) {
                return
            }

            LogUtil.d(TAG, "click_send")

            val content = mViewModel.inputContentLiveData.value?.trim()
            if (TextUtils.isEmpty(content)) {
                ToastHelper.show(getString(R.string.chat_group_what_you_say))

                return
            }

            if (messageList == null) {
                return
            }

            if (isFragmentInvalid()) {
                return
            }

            val item =
                MessageRightTextBean().apply {
                    msg = content
                    val nickname = UserManager.getInstance().getNickname()
                    name = if (TextUtils.isEmpty(nickname)) "我" else nickname
                    touxiang = UserManager.getInstance().getAvatar()
                    type = 3
                }

            if (from == 1) {
                isInputDialogPending = true
            }

            // Input is cleared before the row is added, so a second tap within the throttle window
            // finds nothing to send.
            mViewModel.inputContentLiveData.value = ""
            mDatabind.includeInput.tvSend.isActivated = false

            // The row is added directly without addMessageToList. A reply is requested only when
            // earlier rows existed, and it arrives in onMessageBackLoaded.
            messageList?.add(item)
            val size = messageList?.size ?: 0
            if (size > 1) {
                messageAdapter.notifyItemInserted(size - 1)
                messageAdapter.notifyItemRangeChanged(size - 2, size - 1)

                mDatabind.rvChatGroup.scrollToPosition(size - 1)

                mViewModel.requestChatGroupMessageBack(groupType.toString())
            }
        }
    }

    /**
     * Handles ChatGroupFinishEvent on the main thread. Events whose targetHashCode differs from
     * this instance's hashCode are ignored, as are repeats that ClickUtils.canClick refuses.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatGroupFinishEvent(event: ChatGroupFinishEvent?) {
        if (isFragmentInvalid() ||
            event == null ||
            event.targetHashCode != hashCode()
        ) {
            return
        }

        if (!ClickUtils.canClick(
                "ChatGroupFinishEvent",
                800,
            )
        ) {
            return
        }

        LogUtil.d(
            TAG,
            "finish_video_event:${getGson().toJson(event)}",
        )

        // The same open checks as a tap apply, so an envelope already taken or being taken is not
        // taken again.
        if (!canOpenRedEnvelope(currentRedEnvelope)) {
            return
        }

        if (event.type == 24002) {
            if (currentRedEnvelope == null) {
                return
            }

            // Only type 24002 is handled. Award 10001 with extra "take_newer_red" checks
            // newer-envelope expiry, other 10001 events take with from 3, and awards 10002 to
            // 10004 take with from 4.
            when (event.awardType) {
                10001 -> {
                    if (TextUtils.equals(
                            event.extra,
                            "take_newer_red",
                        )
                    ) { // 领取新人红包
                        checkNewerRedExpire(2)
                    } else {
                        takeRedEnvelope(3)
                    }
                }

                10002, 10003, 10004 -> {
                    takeRedEnvelope(4)
                }
            }
        }
    }

    /**
     * Cancels both background jobs and removes both registrations made in initView before the view
     * goes away.
     */
    override fun onDestroyView() {
        LoadingDialogHelper.dismiss()

        countDownJob?.run {
            if (!isCancelled) {
                cancel()
            }
        }

        oneRandomMessageJob?.run {
            if (!isCancelled) {
                cancel()
            }
        }

        EventBus.getDefault().run {
            if (isRegistered(this@ChatGroupFragment)) {
                unregister(this@ChatGroupFragment)
            }
        }

        mActivity?.unregisterReceiver(networkReceiver)
        super.onDestroyView()
    }

    /**
     * Argument keys are shared with saved state. The KEY_ constants name SpUtil entries that
     * persist between screens.
     */
    private companion object {
        const val TAG = "ChatGroupFragment"
        const val PARAM_CHAT_GROUP_TYPE = "chat_group_type"
        const val PARAM_CHAT_GROUP_NAME = "chat_group_name"
        const val PARAM_CHAT_GROUP_IS_LEGAL_JUMP = "chat_group_is_legal_jump"
        const val PARAM_CHAT_GROUP_GET_MONEY = "chat_group_get_money"
        const val PARAM_CHAT_GROUP_TAKE_RED_RESULT = "chat_group_take_red_result"
        const val KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT = "KEY_CHAT_GROUP_BACK_FROM_RESULT_COUNT"
        const val KEY_CHAT_GROUP_MONEY_REGION_TOP = "KEY_CHAT_GROUP_MONEY_REGION_TOP"
        const val KEY_ENTER_CHAT_GROUP = "KEY_ENTER_CHAT_GROUP"
    }
}
