/*
 * Posts each toast to the main looper, so any thread may call it. Null or empty messages are
 * dropped, and AppConfig.application must already be set.
 */
package com.garrilix.common.helper

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.garrilix.common.app.AppConfig

object ToastHelper {
    fun show(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppConfig.application, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun toast(msg: String?) = show(msg)
}
