/*
 * Backs a chat group screen: each public request method calls a network request manager with a
 * success and a failure callback, and those callbacks publish the result, or sometimes null, into
 * LiveData fields that the screen observes. Page and refresh data flow into pageLiveData and
 * refreshPageLiveData. Red envelope, newer red, broadcast and random message requests each pass
 * through a volatile busy flag that drops repeat calls until the request settles. The callbacks
 * assign LiveData.value directly, which LiveData allows only on the main thread.
 */
package com.garrilix.feed.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garrilix.common.bean.chat_group.ChatGroupFeedMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupGetNextRedBean
import com.garrilix.common.bean.chat_group.ChatGroupMessageBackBean
import com.garrilix.common.bean.chat_group.ChatGroupNewerRedExpireBean
import com.garrilix.common.bean.chat_group.ChatGroupPageBean
import com.garrilix.common.bean.chat_group.ChatGroupPageRefreshBean
import com.garrilix.common.bean.chat_group.ChatGroupRandomMessageBean
import com.garrilix.common.bean.chat_group.ChatGroupResultBean
import com.garrilix.common.helper.ToastHelper
import com.garrilix.common.network.RequestManagerFactory
import com.garrilix.common.network.Resource
import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT
import com.zzxy.httplibrary.QdResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import retrofit2.Call
import unnamed.LogUtil
import unnamed.RequestTrace

class ChatGroupViewModel : BaseViewModel() {

    val groupTypeLiveData = MutableLiveData<String>("")

    val countdownLiveData = MutableLiveData<String>("--")

    val userMoneyLiveData = MutableLiveData<String>()
    val inputContentLiveData = MutableLiveData<String>()

    /**
     * Holds the page state as a Resource (loading, success or error) and is written only by
     * requestChatGroupPageData.
     */
    val pageLiveData = MutableLiveData<Resource<ChatGroupPageBean>>()
    /**
     * Created on first use and used only by the random message request; every other request goes
     * through RequestManagerFactory.instance(this).
     */
    private val request by lazy { RequestManager() }

    val messageBackLiveData = MutableLiveData<ChatGroupMessageBackBean>()

    /**
     * 领取红包结果
     */
    val takeRedLiveData = MutableLiveData<ChatGroupResultBean>()

    /**
     * 红包过期
     */
    val redEnvelopeExpiredLiveData = MutableLiveData<Boolean>()

    /**
     * 用于刷新页面
     */
    val refreshPageLiveData = MutableLiveData<ChatGroupPageRefreshBean>()

    /**
     * 获取新手红包过期时间
     */
    val newerRedExpireLiveData = MutableLiveData<ChatGroupNewerRedExpireBean>()

    /**
     * 获得打开新手红包过程
     */
    val resultLiveData = MutableLiveData<ChatGroupResultBean>()

    /**
     * 单独获取广播
     */
    val feedMessageLiveData = MutableLiveData<ChatGroupFeedMessageBean>()

    /**
     * 获取下一次红包
     */
    val nextRedLiveData = MutableLiveData<ChatGroupGetNextRedBean>()

    /**
     * 获取一条随机消息
     */
    val randomMessageLiveData = MutableLiveData<ChatGroupRandomMessageBean>()

    /**
     * Busy flags are volatile so a read on another thread sees the latest write. Each one is
     * checked first to drop repeat calls and is set before its request starts.
     */
    @Volatile
    private var newerRedTaking: Boolean = false
    @Volatile
    private var newerRedOutDateRequesting: Boolean = false

    // 随机消息请求
    @Volatile
    private var randomRequesting: Boolean = false

    // 广播请求
    @Volatile
    private var feedRequesting: Boolean = false

    // 广播去掉3秒后自动取消请求值
    private var oneFeedMessageJob: Job? = null

    // 激活红包请求环节
    @Volatile
    private var takingRedEnvelope: Boolean = false
    /**
     * The take-red and newer red timers only record a trace after 4 s. They do not clear the busy
     * flags; the cancel helpers called from the callbacks do that.
     */
    private var takeRedEnvelopeJob: Job? = null

    //点击新手红包
    private var takeNewerRedJob: Job? = null
    private var newerRedOutDateJob: Job? = null

    // 随机消息
    private var randomCall: Call<QdResponse<*>>? = null
    /**
     * The in-flight call from the latest random message request, kept so cancelRandomRequest can
     * abort it.
     */
    private var randomMessageJob: Job? = null

    fun isNewerRedTaking(): Boolean {
        return newerRedTaking
    }

    fun isNewerRedOutDateRequesting(): Boolean {
        return newerRedOutDateRequesting
    }


    fun isRandomRequesting(): Boolean {
        return randomRequesting
    }

    /**
     * Lets a caller set or clear the flag directly, outside the timer and the callbacks.
     */
    fun setRandomRequesting(randomRequesting: Boolean) {
        this.randomRequesting = randomRequesting
    }


    fun isFeedRequesting(): Boolean {
        return feedRequesting
    }

    fun setFeedRequesting(feedRequesting: Boolean) {
        this.feedRequesting = feedRequesting
    }


    fun isTakingRedEnvelope(): Boolean {
        return takingRedEnvelope
    }


    /**
     * Shows loading only on the first load, when no page data is held yet, so a later refresh or
     * pull-more keeps the old page on screen. type must be a numeric string because success
     * converts it with toInt, which throws otherwise; for example, "2" sets pageActionType to 2.
     */
    fun requestChatGroupPageData(type: String, groupType: String, pullMoreAddPosition: Int?) {
        if (pageLiveData.value?.data == null) {
            pageLiveData.value = Resource.loading(null)
        }

        RequestManagerFactory.instance(this).requestChatGroupPage(
            type, groupType,
            RequestManagerFailKT({
                if (it != null) {
                    it.pageActionType = type.toInt()
                    it.pullMoreAddPosition = pullMoreAddPosition
                }
                pageLiveData.value = Resource.success(it)
            }, {
                // Posts an error only when nothing has been loaded yet. A failed first load shows
                // the network error, while a failed refresh posts nothing and leaves the shown
                // page unchanged.
                if (pageLiveData.value?.data == null) {
                    pageLiveData.value = Resource.error(
                        "网络连接失败",
                        pageLiveData.value?.data,
                        "请检查你的网络"
                    )
                }
            })
        )
    }

    /**
     * On failure this posts null, so observers get a value on both outcomes.
     */
    fun requestChatGroupMessageBack(groupType: String) {
        RequestManagerFactory.instance(this).requestMessageBack(groupType,
            RequestManagerFailKT({
                messageBackLiveData.value = it

            }, {
                messageBackLiveData.value = null
            })
        )
    }

    /**
     * Repeat taps return at once while takingRedEnvelope is set. Both callbacks run
     * cancelTakeRedEnvelopeJob, which clears the flag.
     */
    fun requestChatGroupTakeRedEnvelope(hongbaoId: String, groupType: String) {
        if (takingRedEnvelope) {
            return
        }
        takeRedEnvelopeJob = viewModelScope.launch {
            delay(4000)
            RequestTrace.record()
        }

        takingRedEnvelope = true
        RequestManagerFactory.instance(this).requestTakeRedEnvelope(hongbaoId, groupType,
            RequestManagerFailKT({

                cancelTakeRedEnvelopeJob()
                takeRedLiveData.value = it

            }, {
                cancelTakeRedEnvelopeJob()
                // Posts true only when the server message equals this exact text; any other
                // failure posts false.
                redEnvelopeExpiredLiveData.value = TextUtils.equals(it.errMsg, "红包已过期")
            })
        )
    }

    /**
     * Cancels the timer unless it is already cancelled, then clears the busy flag so the next take
     * request can pass.
     */
    private fun cancelTakeRedEnvelopeJob() {
        RequestTrace.record()
        if (takeRedEnvelopeJob != null && takeRedEnvelopeJob!!.isCancelled.not()) {
            takeRedEnvelopeJob?.cancel()
        }
        takingRedEnvelope = false
    }

    /**
     * Failures are ignored, so refreshPageLiveData keeps its last value.
     */
    fun requestChatGroupRefreshPage() {
        RequestManagerFactory.instance(this).requestRefreshPage(
            RequestManagerFailKT({
                refreshPageLiveData.value = it

            }, {

            })
        )
    }

    /**
     * Uses the same guard pattern as the take-red request. On failure only the flag is cleared,
     * and nothing is posted to newerRedExpireLiveData.
     */
    fun requestChatGroupNewerRedOutDate() {
        if (newerRedOutDateRequesting) {
            return
        }
        newerRedOutDateJob = viewModelScope.launch {
            delay(4000)
            RequestTrace.record()
        }

        newerRedOutDateRequesting = true
        RequestManagerFactory.instance(this).requestNewerRedOutDate(
            RequestManagerFailKT({
                cancelNewerRedOutDateJob()
                newerRedExpireLiveData.value = it

            }, {
                cancelNewerRedOutDateJob()
            })
        )
    }

    private fun cancelNewerRedOutDateJob() {
        RequestTrace.record()
        if (newerRedOutDateJob != null && newerRedOutDateJob!!.isCancelled.not()) {
            newerRedOutDateJob?.cancel()
        }
        newerRedOutDateRequesting = false
    }

    /**
     * Uses the same guard pattern again. On failure resultLiveData keeps its last value and only
     * newerRedTaking is cleared.
     */
    fun requestChatGroupTakeNewerRedResult() {
        if (newerRedTaking) {
            return
        }
        takeNewerRedJob = viewModelScope.launch {
            delay(4000)
            RequestTrace.record()
        }

        newerRedTaking = true
        RequestManagerFactory.instance(this).requestTakeNewerRedResult(
            RequestManagerFailKT({
                cancelTakeNewerRedJob()
                resultLiveData.value = it

            }, {
                cancelTakeNewerRedJob()
            })
        )
    }

    private fun cancelTakeNewerRedJob() {
        RequestTrace.record()
        if (takeNewerRedJob != null && takeNewerRedJob!!.isCancelled.not()) {
            takeNewerRedJob?.cancel()
        }
        newerRedTaking = false
    }

    /**
     * The flag is cleared by whichever comes first: success, failure or the 3 s timer. Any timer
     * left from an earlier call is cancelled first, so it cannot clear this new request's flag
     * early.
     */
    fun requestChatGroupOneFeedMessage() {

        if (feedRequesting) {
            return
        }
        feedRequesting = true

        //广播去掉3秒后自动取消请求值
        if ((oneFeedMessageJob != null && oneFeedMessageJob!!.isCancelled.not())
            || (oneFeedMessageJob != null && oneFeedMessageJob!!.isCompleted.not())
            || (oneFeedMessageJob != null && oneFeedMessageJob!!.isActive)
        ) {
            oneFeedMessageJob?.cancel()
        }
        oneFeedMessageJob = viewModelScope.launch {
            delay(3000)
            feedRequesting = false
        }

        RequestManagerFactory.instance(this).requestOneFeedMessage(
            RequestManagerFailKT({
                feedRequesting = false
                feedMessageLiveData.value = it

            }, {
                // Failure posts null to the broadcast LiveData.
                feedRequesting = false
                feedMessageLiveData.value = null
            })
        )
    }

    /**
     * Has no busy guard, so overlapping calls are all sent. On failure it shows the server message
     * as a toast when the trimmed message is not empty, then posts null.
     */
    fun requestChatGroupGetNextRed(groupType: String) {
        RequestManagerFactory.instance(this).requestChatGroupNextRed(groupType,
            RequestManagerFailKT({
                nextRedLiveData.value = it

            }, {
                if (!TextUtils.isEmpty(it.errMsg.trim())) {
                    ToastHelper.toast(it.errMsg)
                }
                nextRedLiveData.value = null
            })
            )
    }

    /**
     * Cancels the stored call unless it is already cancelled. Neither randomRequesting nor the 4 s
     * timer is touched here.
     */
    fun cancelRandomRequest() {
        if (randomCall != null && randomCall!!.isCanceled.not()) {
            randomCall?.cancel()
            LogUtil.e("ChatGroupViewModel", "cancel_request_one_random")
        }
    }

    /**
     * Logs every call, including those the busy guard below drops.
     */
    fun requestChatGroupOneRandomMessage(groupType: String, msgType: String?) {

        LogUtil.e("ChatGroupViewModel", "get_one_random_msg111"
            + ":group_type=" + groupType
            + "  msg_type=" + msgType
        )
        if (randomRequesting) {
            return
        }
        // randomRequesting is cleared by either callback, by the 4 s timer below, or by a caller
        // through setRandomRequesting.
        randomRequesting = true
        //4秒后自动重置随机消息请求值
        if ((randomMessageJob != null && randomMessageJob!!.isCancelled.not())
            || (randomMessageJob != null && randomMessageJob!!.isCompleted.not())
            || (randomMessageJob != null && randomMessageJob!!.isActive)
        ) {
            // An older 4 s timer is cancelled before the new one starts, so it cannot reset this
            // request's flag early.
            randomMessageJob?.cancel()
        }
        randomMessageJob = viewModelScope.launch {
            delay(4000)
            randomRequesting = false
        }

        // Sent through the lazy request instance, and the returned Call is stored for
        // cancelRandomRequest.
        randomCall = request.requestOneRandomMessage(groupType, msgType,
            RequestManagerFailKT({
                randomRequesting = false
                randomMessageLiveData.value = it

            }, {
                randomRequesting = false
                randomMessageLiveData.value = null
            }, false)
        )
    }
}
