/*
 * Wraps an inflated withdraw dialog root and looks up its four views once by id during
 * construction. A layout that lacks any of these ids makes construction fail.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawBinding(root: View) : ViewDataBinding(root) {
    val tvMoney: TextView = root.findViewById(R.id.tv_money)
    val tvPayType: TextView = root.findViewById(R.id.tv_pay_type)
    val btnWithdraw: TextView = root.findViewById(R.id.btn_withdraw)
    val ivClose: ImageView = root.findViewById(R.id.iv_close)
}
