package unnamed

import com.garrilix.common.network.mvvm.RequestManager
import com.garrilix.common.network.mvvm.RequestManagerFailKT

object AppConfigManager {
    var config = AppConfigBean()

    fun load(done: (() -> Unit)? = null) {
        RequestManager().requestConfig(RequestManagerFailKT({
            if (it != null) config = it
            done?.invoke()
        }, { done?.invoke() }))
    }
}
