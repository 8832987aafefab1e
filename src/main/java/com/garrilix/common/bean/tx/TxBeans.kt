/*
 * WithdrawBean is the data of the tx info and tx submit requests. WechatBean is what a WeChat
 * login success passes on.
 */
package com.garrilix.common.bean.tx

class WechatBean(var nickname: String?, var headimgurl: String?)

class WithdrawBean {
    var is_big: Boolean = false
    var big_verify_content: String? = null
    var is_bind: Boolean = false
    var money: Double = 0.0
    var pay_type: Int = 0
    var user_money: Double = 0.0
    var title: String? = null
    var detail: String? = null
}
