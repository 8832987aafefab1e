package unnamed

import android.os.Handler
import android.os.Looper

abstract class ThreadTask : Runnable

/** Runs tasks on the main thread. */
object ThreadHelper {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(task: ThreadTask) = handler.post(task)
}
