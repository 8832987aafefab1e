/*
 * errCode is private and can be read only through getResultCode.
 */
package com.garrilix.common.bean.walk

/** WeChat's answer: the request's position, the auth code, errCode (0 = ok). */
class BindWXEvent(val position: String?, val code: String?, private val errCode: Int) {
    fun getResultCode() = errCode
}
