/*
 * Pairs data with a Status. Only error fills message and description; success and loading leave
 * both null.
 */
package com.garrilix.common.network

class Resource<T>(val status: Status, val data: T?, val message: String?, val description: String?) {
    companion object {
        fun <T> success(data: T?) = Resource(Status.SUCCESS, data, null, null)

        fun <T> error(msg: String?, data: T?, description: String?) = Resource(Status.ERROR, data, msg, description)

        fun <T> loading(data: T?) = Resource(Status.LOADING, data, null, null)
    }
}
