package com.garrilix.common.event

/** Posted when the user's data changed on the server. */
class UserInfoEvent
