/*
 * Data of the lottery request, where both money values arrive as strings.
 */
package com.garrilix.common.bean

class LotteryBean {
    var index: Int = 0
    var money: String? = null
    var user_money: String? = null
}
