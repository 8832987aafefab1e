package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.garrilix.feed.R

/** One loading dialog at a time: show replaces the one showing. */
object LoadingDialogHelper {
    private var dialog: Dialog? = null

    fun show(activity: Activity, text: String) {
        dismiss()
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_loading)
            findViewById<TextView>(R.id.tvLoading).text = text
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
