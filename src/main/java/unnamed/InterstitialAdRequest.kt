package unnamed

import android.app.Activity

class InterstitialAdRequest(activity: Activity, timeoutMs: Long) {
    var tag = 0
        private set
    var listener: InterFullAdListener? = null
        private set

    fun configure(tag: Int, a: String, b: String) {
        this.tag = tag
    }

    fun setListener(listener: InterFullAdListener?) {
        this.listener = listener
    }

    fun build() = this
}
