/*
 * Sets AppConfig.application before AppConfigManager.load, so code reached from load can already
 * use it.
 */
package com.garrilix.feed

import android.app.Application
import com.garrilix.common.app.AppConfig
import unnamed.AppConfigManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppConfig.application = this
        AppConfigManager.load()
    }
}
