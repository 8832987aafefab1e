package unnamed

import android.app.Activity
import com.garrilix.common.network.WechatLoginCallback
import com.garrilix.feed.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat sign-in: WeChat answers a request with an auth code, traded for the user's profile. */
class WechatLoginHelper(activity: Activity, private val callback: WechatLoginCallback) {
    private val api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.wx_app_id), true)
    private var position: String? = null

    fun getPosition() = position

    /** WeChat's answer (a BindWXEvent) carries [requestCode] back as its position. */
    fun requestLogin(requestCode: String) {
        position = requestCode
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = requestCode
        if (!api.isWXAppInstalled || !api.sendReq(req)) callback.onWechatLoginFailed("未安装微信")
    }

    /** WeChat's auth code is traded for the user's profile by the sign-in service. */
    fun onCodeReceived(code: String?) {
        val bean = api.getUserInfo(code)
        if (bean?.nickname == null) callback.onWechatLoginFailed("微信授权失败") else callback.onWechatLoginSuccess(bean)
    }
}
