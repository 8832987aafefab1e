/*
 * Wraps the withdraw success dialog root and looks up its six TextViews once by id during
 * construction. payIcon is also a TextView, and a layout that lacks any of these ids makes
 * construction fail.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawSuccessNewBinding(root: View) : ViewDataBinding(root) {
    val titleText: TextView = root.findViewById(R.id.title_text)
    val moneyTv: TextView = root.findViewById(R.id.money_tv)
    val payIcon: TextView = root.findViewById(R.id.pay_icon)
    val detailText: TextView = root.findViewById(R.id.detail_text)
    val closeBtn: TextView = root.findViewById(R.id.close_btn)
    val confirmBtn: TextView = root.findViewById(R.id.confirm_btn)
}
