/*
 * Wraps the withdraw tip dialog root and looks up its four TextViews once by id during
 * construction. A layout that lacks any of these ids makes construction fail.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawTipBinding(root: View) : ViewDataBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvContent: TextView = root.findViewById(R.id.tv_content)
    val btnDismiss: TextView = root.findViewById(R.id.btn_dismiss)
    val btnOk: TextView = root.findViewById(R.id.btn_ok)
}
