/*
 * Turns each server endpoint into a request method that enqueues a Retrofit call and reports to a
 * RequestManagerFailKT. Every reply is a QdResponse envelope. A present body with code 200 goes to
 * success with its data, and anything else goes to fail with a code and message. Retrofit delivers
 * the callbacks through a shared main-looper Handler, so callback code may touch views and
 * LiveData. When an owner ViewModel is given and its scope is no longer active, replies are
 * dropped silently.
 */
package com.garrilix.common.network.mvvm

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrilix.common.app.AppConfig
import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.LotteryBean
import com.garrilix.common.bean.chat_group.*
import com.garrilix.common.bean.tx.WithdrawBean
import com.zzxy.httplibrary.QdResponse
import kotlinx.coroutines.isActive
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import unnamed.AppConfigBean

private typealias ApiCall<T> = Call<QdResponse<T>>

/**
 * Paths are relative and resolved against AppConfig.serverUrl. Retrofit rejects a base URL that
 * does not end in a slash.
 */
interface Api {
    @GET("home") fun home(): ApiCall<DDHLMainModel.Result>
    @POST("xryd") fun xryd(): ApiCall<Any>
    @GET("config") fun config(): ApiCall<AppConfigBean>
    @GET("chat/page") fun page(@Query("type") type: String, @Query("group_type") groupType: String): ApiCall<ChatGroupPageBean>
    @GET("chat/back") fun back(@Query("group_type") groupType: String): ApiCall<ChatGroupMessageBackBean>
    // Retrofit allows @Field only on @FormUrlEncoded methods, so each form post carries this pair
    // of annotations.
    @FormUrlEncoded @POST("chat/take")
    fun take(@Field("hongbao_id") id: String, @Field("group_type") groupType: String): ApiCall<ChatGroupResultBean>
    @GET("chat/refresh") fun refresh(): ApiCall<ChatGroupPageRefreshBean>
    @GET("chat/newer_expire") fun newerExpire(): ApiCall<ChatGroupNewerRedExpireBean>
    @POST("chat/newer_take") fun newerTake(): ApiCall<ChatGroupResultBean>
    @GET("chat/feed") fun feed(): ApiCall<ChatGroupFeedMessageBean>
    @GET("chat/next_red") fun nextRed(@Query("group_type") groupType: String): ApiCall<ChatGroupGetNextRedBean>
    // Retrofit leaves a null msgType out of the query string.
    @GET("chat/random")
    fun random(@Query("group_type") groupType: String, @Query("msg_type") msgType: String?): ApiCall<ChatGroupRandomMessageBean>
    // Query values are sent through toString, so money 10.0 goes out as money=10.0.
    @GET("tx/info") fun txInfo(@Query("money") money: Double, @Query("pay_type") payType: Int): ApiCall<WithdrawBean>
    @FormUrlEncoded @POST("tx/submit")
    fun txSubmit(@Field("money") money: Double, @Field("pay_type") payType: Int): ApiCall<WithdrawBean>
    @FormUrlEncoded @POST("tx/bind") fun bind(@Field("pay_type") payType: Int): ApiCall<Any>
    @POST("lottery") fun lottery(): ApiCall<LotteryBean>
}

class RequestManager(private val owner: ViewModel? = null) {
    /**
     * Each manager builds its own Retrofit and reads serverUrl at that moment, so a later change
     * to the setting does not reach this instance.
     */
    private val api = Retrofit.Builder().baseUrl(AppConfig.serverUrl).client(client)
        .callbackExecutor { main.post(it) }
        .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)

    /**
     * apply returns the same call after enqueueing it, so callers can keep it in order to cancel
     * it.
     */
    private fun <T> ApiCall<T>.go(cb: RequestManagerFailKT<T>): ApiCall<T> = apply {
        enqueue(object : Callback<QdResponse<T>> {
            override fun onResponse(call: ApiCall<T>, response: Response<QdResponse<T>>) {
                // With no owner this compares null to false, so replies are always delivered. With
                // a cleared owner, neither success nor fail runs.
                if (owner?.viewModelScope?.isActive == false) return
                val body = response.body()
                when {
                    // Retrofit leaves body null for non-2xx replies, so HTTP 500 gives fail(500,
                    // "服务器错误(500)"). Any other envelope code goes to fail with the server message,
                    // or an empty one that ToastHelper then skips.
                    body == null -> cb.fail(response.code(), "服务器错误(${response.code()})")
                    body.code == 200 -> cb.success(body.data)
                    else -> cb.fail(body.code, body.message ?: "")
                }
            }

            override fun onFailure(call: ApiCall<T>, t: Throwable) {
                // Here != false lets both a null owner and an active scope through. -1 marks a
                // call that got no usable HTTP reply.
                if (owner?.viewModelScope?.isActive != false) cb.fail(-1, "网络连接失败，请检查你的网络")
            }
        })
    }

    fun requestHome(cb: RequestManagerFailKT<DDHLMainModel.Result>) = api.home().go(cb)
    fun requestXryd(cb: RequestManagerFailKT<Any>) = api.xryd().go(cb)
    fun requestConfig(cb: RequestManagerFailKT<AppConfigBean>) = api.config().go(cb)
    fun requestChatGroupPage(type: String, groupType: String, cb: RequestManagerFailKT<ChatGroupPageBean>) =
        api.page(type, groupType).go(cb)
    fun requestMessageBack(groupType: String, cb: RequestManagerFailKT<ChatGroupMessageBackBean>) =
        api.back(groupType).go(cb)
    fun requestTakeRedEnvelope(hongbaoId: String, groupType: String, cb: RequestManagerFailKT<ChatGroupResultBean>) =
        api.take(hongbaoId, groupType).go(cb)
    fun requestRefreshPage(cb: RequestManagerFailKT<ChatGroupPageRefreshBean>) = api.refresh().go(cb)
    fun requestNewerRedOutDate(cb: RequestManagerFailKT<ChatGroupNewerRedExpireBean>) = api.newerExpire().go(cb)
    fun requestTakeNewerRedResult(cb: RequestManagerFailKT<ChatGroupResultBean>) = api.newerTake().go(cb)
    fun requestOneFeedMessage(cb: RequestManagerFailKT<ChatGroupFeedMessageBean>) = api.feed().go(cb)
    fun requestChatGroupNextRed(groupType: String, cb: RequestManagerFailKT<ChatGroupGetNextRedBean>) =
        api.nextRed(groupType).go(cb)
    @Suppress("UNCHECKED_CAST")
    fun requestOneRandomMessage(groupType: String, msgType: String?, cb: RequestManagerFailKT<ChatGroupRandomMessageBean>) =
        api.random(groupType, msgType).go(cb) as Call<QdResponse<*>>
    fun requestWithdrawInfo(money: Double, payType: Int, cb: RequestManagerFailKT<WithdrawBean>) =
        api.txInfo(money, payType).go(cb)
    fun requestWithdraw(money: Double, payType: Int, cb: RequestManagerFailKT<WithdrawBean>) =
        api.txSubmit(money, payType).go(cb)
    fun requestBindPay(payType: Int, cb: RequestManagerFailKT<Any>) = api.bind(payType).go(cb)
    fun requestLottery(cb: RequestManagerFailKT<LotteryBean>) = api.lottery().go(cb)

    private companion object {
        // One Handler and one OkHttpClient serve every manager, so all calls share one connection
        // pool.
        val main = Handler(Looper.getMainLooper())
        val client = OkHttpClient()
    }
}
