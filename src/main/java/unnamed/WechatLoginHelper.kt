package unnamed

import android.app.Activity
import com.garrilix.common.bean.tx.WechatBean
import com.garrilix.common.network.WechatLoginCallback
import com.garrilix.feed.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.concurrent.thread

/** WeChat sign-in: WeChat answers a request with an auth code, traded here for the user's profile. */
class WechatLoginHelper(private val activity: Activity, private val callback: WechatLoginCallback) {
    private val appId = activity.getString(R.string.wx_app_id)
    private val api = WXAPIFactory.createWXAPI(activity, appId, true)
    private var position: String? = null

    fun getPosition() = position

    /** [code] is the request code; WeChat's answer (a BindWXEvent) carries it back as its position. */
    fun requestLogin(code: String) {
        position = code
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = code
        if (!api.isWXAppInstalled || !api.sendReq(req)) callback.onWechatLoginFailed("未安装微信")
    }

    fun onCodeReceived(code: String?) = thread {
        val bean = runCatching {
            val token = get("oauth2/access_token?appid=$appId&secret=${activity.getString(R.string.wx_app_secret)}" +
                "&code=$code&grant_type=authorization_code", JsonObject::class.java)
            get("userinfo?access_token=${token["access_token"].asString}&openid=${token["openid"].asString}",
                WechatBean::class.java)
        }.getOrNull()
        activity.runOnUiThread {
            if (bean?.nickname == null) callback.onWechatLoginFailed("微信授权失败") else callback.onWechatLoginSuccess(bean)
        }
    }

    private fun <T> get(path: String, type: Class<T>): T = OkHttpClient().newCall(
        Request.Builder().url("https://api.weixin.qq.com/sns/$path").build()
    ).execute().use { Gson().fromJson(it.body!!.string(), type) }
}
