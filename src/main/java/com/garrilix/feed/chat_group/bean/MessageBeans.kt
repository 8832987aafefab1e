/*
 * Plain mutable chat row models whose nullable fields, all null by default, are filled from JSON.
 * The subclass marks the row's kind, and only the red envelope row adds fields of its own.
 */
package com.garrilix.feed.chat_group.bean

/** A chat row, read from ChatGroupMessageBean's JSON (same names). */
open class MessageBean {
    var type: Int? = null
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
    var group_type: Int? = null
}

class MessageLeftTextBean : MessageBean()

class MessageRightTextBean : MessageBean()

class MessageLeftADBean : MessageBean()

class MessageLeftRedEnvelopeBean : MessageBean() {
    var hongbao_id: String? = null
    var hb_type: Int? = null
    var hb_status: Int? = null
    var ad_status: Int? = null
    var expire: Int? = null
}
