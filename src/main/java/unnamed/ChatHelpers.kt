package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.garrilix.common.app.AppConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NetworkChangeReceiver : BroadcastReceiver() {
    private var listener: (() -> Unit)? = null

    fun setOnNetworkChangeListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        listener?.invoke()
    }
}

object DateUtil {
    @JvmStatic
    fun getCurrentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())

    /** Whether the daily flag was already set today; a first call of the day sets it and answers false. */
    @JvmStatic
    fun isFlagSet(flag: Int): Boolean {
        val key = "date_flag_$flag"
        val set = SpUtil.getString(key, "") == getCurrentDate()
        if (!set) SpUtil.putString(key, getCurrentDate())
        return set
    }
}

object DensityUtil {
    @JvmStatic
    fun px2dp(px: Int): Int = (px / AppConfig.application.resources.displayMetrics.density + 0.5f).toInt()
}

object ClickUtils {
    val lastClicks = HashMap<String, Long>()

    /** At most one pass per key within ms. */
    @JvmStatic
    fun canClick(key: String, ms: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[key]
        if (last != null && now - last in 0 until ms) return false
        lastClicks[key] = now
        return true
    }
}

object ActivityUtil {
    @JvmStatic
    fun isForeground(activity: ComponentActivity) = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}

object ViewUtil {
    @JvmStatic
    fun setHeight(view: View, px: Int) {
        view.layoutParams = view.layoutParams.apply { height = px }
    }
}

object RequestTrace {
    /** A traced request answered or ran late: ends the loading shown for it and logs where from. */
    @JvmStatic
    fun record() {
        LoadingDialogHelper.dismiss()
        LogUtil.d("RequestTrace", Throwable().stackTrace.getOrNull(1)?.toString())
    }
}
