/*
 * One callback through which a listener is asked for a new random message.
 */
package com.garrilix.common.network

interface RefreshListener {
    fun refreshRandomMessage()
}
