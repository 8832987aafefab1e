/*
 * Wraps an inflated bind-pay dialog root and looks up each of its five views once by id during
 * construction. Each result is checked as non-null there, so a layout that lacks any of these ids
 * fails at construction.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawBindPayBinding(root: View) : ViewDataBinding(root) {
    val ivIcon: ImageView = root.findViewById(R.id.iv_icon)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    val tvContent: TextView = root.findViewById(R.id.tv_content)
    val btnCancel: TextView = root.findViewById(R.id.btn_cancel)
    val btnConfirm: TextView = root.findViewById(R.id.btn_confirm)
}
