package unnamed

import com.garrilix.common.event.ContinueEvent
import org.greenrobot.eventbus.EventBus

/** Tells the flow behind an interstitial to go on: posts ContinueEvent with the request's tag on close. */
class InterstitialAdListener(private val request: InterstitialAdRequest) : InterFullAdListener {
    override fun onAdClose() {
        request.listener?.onAdClose()
        EventBus.getDefault().post(ContinueEvent(request.tag))
    }

    override fun onAdFinish() {
        request.listener?.onAdFinish()
    }
}
