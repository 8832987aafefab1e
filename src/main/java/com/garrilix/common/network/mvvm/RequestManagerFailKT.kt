/*
 * success is called directly by RequestManager. fail first logs unless logFail is false, then
 * wraps the code and message in a RequestError.
 */
package com.garrilix.common.network.mvvm

import unnamed.LogUtil

class RequestError(val code: Int, val errMsg: String)

class RequestManagerFailKT<T>(
    val success: (T?) -> Unit,
    private val fail: (RequestError) -> Unit,
    private val logFail: Boolean = true
) {
    fun fail(code: Int, errMsg: String) {
        if (logFail) LogUtil.e("RequestManager", "fail $code $errMsg")
        fail(RequestError(code, errMsg))
    }
}
