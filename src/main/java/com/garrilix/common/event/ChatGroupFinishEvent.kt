package com.garrilix.common.event

/** A finished video for the chat group whose fragment hashCode is targetHashCode. */
class ChatGroupFinishEvent(val targetHashCode: Int, val type: Int, val awardType: Int, val extra: String?)
