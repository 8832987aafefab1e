package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** Whether [millis] falls on the current calendar day. */
    @JvmStatic
    fun isToday(millis: Long): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        return day.format(Date(millis)) == day.format(Date())
    }
}
