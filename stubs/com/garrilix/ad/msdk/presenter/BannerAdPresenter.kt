// Stand-in for the ad SDK's banner presenter (ads are not rebuilt): shows an empty view.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import android.view.View
import android.view.ViewGroup

class BannerAdPresenter(activity: Activity) {
    fun setPage(page: Int, name: String) {}

    fun showIn(container: ViewGroup, activity: Activity) {
        container.removeAllViews()
        container.addView(View(activity), 0, 0)
    }
}
