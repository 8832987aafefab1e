package unnamed

import android.app.Activity
import com.garrilix.ad.msdk.presenter.InterFullSinglePresenter

object AdHelper {
    @JvmStatic
    fun showAd(activity: Activity?, id: Int) {
        activity ?: return
        InterFullSinglePresenter.get(activity).show(id, null, activity)
    }
}
