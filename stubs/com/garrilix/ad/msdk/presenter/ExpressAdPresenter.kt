// Stand-in for the ad SDK's express (feed) ad presenter (ads are not rebuilt): shows an empty view that takes no room (0 by 0).
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.view.View
import android.widget.FrameLayout

class ExpressAdPresenter {
    fun loadAd(preload: Boolean, positionId: String?, tag: String?) {}

    fun showAd(activity: Activity, container: FrameLayout) {
        container.removeAllViews()
        container.addView(View(activity), 0, 0)
    }

    companion object {
        private val shared = ExpressAdPresenter()

        @JvmStatic
        fun getInstance(activity: Activity) = shared
    }
}
