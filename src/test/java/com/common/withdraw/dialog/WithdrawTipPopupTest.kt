/*
 * Checks that WithdrawTipDialog is shown through XPopup as a real dimmed dialog, closes and
 * reports through its callback, and can be shown again. One test runs the whole cycle in order:
 * show, check the view, click OK, then re-show the same popup.
 */
package com.common.withdraw.dialog

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.widget.TextView
import com.common.withdraw.R
import com.lxj.xpopup.XPopup
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.ScreenUtil

@RunWith(RobolectricTestRunner::class)
class WithdrawTipPopupTest {
    @Test
    fun createOnceShowEachTimeDismissCallsBack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Starts at -1 so the later check for 0 proves that the callback really ran with that
        // value.
        var result = -1
        // The dialog is built with type 1, which is the case whose title the next checks expect.
        val popup = XPopup.Builder(activity).asCustom(WithdrawTipDialog(activity, 1) { result = it }).show()
        val dialog = ShadowDialog.getLatestDialog()
        val title = popup.popupImplView.findViewById<TextView>(R.id.tv_title)
        assertTrue(popup.isShow && dialog.isShowing)
        assertEquals("可提现次数不足", title.text)
        assertTrue(dialog.window!!.attributes.flags and FLAG_DIM_BEHIND != 0)
        // The content height is expected to be the screen height plus 100 pixels, so a 1920-pixel
        // screen gives 2020.
        assertEquals(ScreenUtil.getScreenHeight(activity) + 100, popup.popupContentView.layoutParams.height)

        popup.popupImplView.findViewById<TextView>(R.id.btn_ok).performClick()
        assertFalse(popup.isShow || dialog.isShowing)
        // Clicking OK dismisses both the popup and its dialog and passes 0 to the callback.
        assertEquals(0, result)

        // The title is changed by hand before re-showing, so the check on the last line proves
        // that show() reuses the view already built rather than inflating a new one.
        title.text = "x"
        assertTrue(popup.show().isShow && dialog.isShowing)
        assertEquals("x", title.text)
    }
}
