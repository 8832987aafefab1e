/*
 * Both entry points run through showWithTip, and show only supplies the default tip string. The
 * Handler is bound to the main looper, so the delay and the ad request run on the main thread
 * whatever thread made the call.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter
import com.garrilix.feed.R
import unnamed.InterFullAdListener
import unnamed.InterstitialAdRequest
import unnamed.LoadingDialogHelper

/** The tip for TRANSITION_MS (main looper time), then the reward ad; callback when it closes. */
object ADTransitionDialog {
    private const val TRANSITION_MS = 1000L

    fun show(activity: Activity?, callback: () -> Unit) {
        // A null activity returns at once, and the callback never runs.
        activity ?: return
        showWithTip(activity, activity.getString(R.string.chatdlg_ad_tip), callback)
    }

    fun showWithTip(activity: Activity?, tip: String, callback: () -> Unit) {
        activity ?: return
        LoadingDialogHelper.show(activity, tip)
        Handler(Looper.getMainLooper()).postDelayed({
            LoadingDialogHelper.dismiss()
            BestInterFullRewardAdPresenter.getInstance(activity).showAd(
                activity,
                InterstitialAdRequest(activity, 5000),
                object : InterFullAdListener {
                    // The callback runs only when the ad closes, and onAdFinish is left empty.
                    override fun onAdClose() = callback()

                    override fun onAdFinish() {}
                },
            )
        }, TRANSITION_MS)
    }
}
