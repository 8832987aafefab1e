// Stand-in for the ad SDK's single interstitial presenter (ads are not rebuilt): the ad closes at once.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import unnamed.InterFullAdListener

class InterFullSinglePresenter {
    fun show(id: Int, listener: InterFullAdListener?, activity: Activity) {
        listener?.onAdClose()
    }

    companion object {
        private val shared = InterFullSinglePresenter()

        fun get(activity: Activity) = shared
    }
}
