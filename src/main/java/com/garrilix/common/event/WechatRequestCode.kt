/*
 * Keeps the WeChat login request code in one shared constant.
 */
package com.garrilix.common.event

object WechatRequestCode {
    const val LOGIN = 1
}
