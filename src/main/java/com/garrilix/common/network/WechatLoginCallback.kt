/*
 * Reports a WeChat login: the bean on success, or a message on failure.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.tx.WechatBean

interface WechatLoginCallback {
    fun onWechatLoginSuccess(bean: WechatBean?)

    fun onWechatLoginFailed(message: String?)
}
