/*
 * Holds process-wide settings and flags in companion fields that any code can read or write, with
 * no synchronization. RequestManager reads serverUrl when it is built, so a change reaches only
 * managers created after it.
 */
package com.garrilix.common.app

import android.app.Application

class AppConfig {
    companion object {
        /**
         * App.onCreate sets this. Reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var application: Application

        /** The app server's base address: the one setting that points the client at a server. */
        var serverUrl: String = System.getProperty("app.server.url", "http://127.0.0.1:8080/")

        var countdownEnabled = true
        var vip = false
        /**
         * The two private flags change only through their setters.
         */
        private var dialogShowing = false
        private var wechatLoginPending = false

        fun setDialogShowing(showing: Boolean) {
            dialogShowing = showing
        }

        fun isDialogShowing() = dialogShowing

        fun isCountdownEnabled() = countdownEnabled

        fun isVip() = vip

        fun isWechatLoginPending() = wechatLoginPending

        fun setWechatLoginPending(pending: Boolean) {
            wechatLoginPending = pending
        }
    }
}
