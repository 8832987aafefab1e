/*
 * Bottom-anchored text input popup that reports every edit through onTextChanged and each send
 * press through onSend, and leaves what to do with the text to the caller. show builds it through
 * XPopup and returns the popup so the caller can dismiss it later.
 */
package com.garrilix.feed.chat_group.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.widget.doAfterTextChanged
import com.garrilix.feed.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.CenterPopupView
import unnamed.ScreenUtil

/** Send hands over the text as typed (empty too), then clears it; the popup stays open. */
@SuppressLint("ViewConstructor")
class ChatGroupInputDialog(
    activity: Activity,
    private val onTextChanged: (String) -> Unit,
    private val onSend: (String) -> Unit,
) : CenterPopupView(activity) {
    override fun getImplLayoutId(): Int = R.layout.dialog_chat_group_input

    /**
     * Lets the popup span the full screen width.
     */
    override fun getMaxWidth(): Int = ScreenUtil.getScreenWidth(context)

    override fun onCreate() {
        super.onCreate()

        (popupContentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.BOTTOM

        val etInput = popupImplView.findViewById<EditText>(R.id.etInput)
        etInput.doAfterTextChanged { onTextChanged(it.toString()) }
        popupImplView.findViewById<View>(R.id.tvSend).setOnClickListener {
            onSend(etInput.text.toString())
            // Clearing also fires the doAfterTextChanged listener, so onTextChanged receives an
            // empty string right after onSend.
            etInput.setText("")
        }
    }

    companion object {
        fun show(
            activity: Activity?,
            onTextChanged: (String) -> Unit,
            onSend: (String) -> Unit,
        ): BasePopupView? = activity?.let {
            // Returns null and shows nothing when the activity is null.
            XPopup.Builder(it).asCustom(ChatGroupInputDialog(it, onTextChanged, onSend)).show()
        }
    }
}
