// Stand-in for the ad SDK's full-screen reward/interstitial presenter (ads are not rebuilt): the ad closes at once.
package com.garrilix.ad.msdk.presenter

import android.app.Activity
import unnamed.InterFullAdListener
import unnamed.InterstitialAdRequest

class BestInterFullRewardAdPresenter {
    fun showAd(activity: Activity, request: InterstitialAdRequest, listener: InterFullAdListener) = listener.onAdClose()

    companion object {
        private val shared = BestInterFullRewardAdPresenter()

        fun create(activity: Activity) = BestInterFullRewardAdPresenter()

        fun getInstance(activity: Activity) = shared
    }
}
