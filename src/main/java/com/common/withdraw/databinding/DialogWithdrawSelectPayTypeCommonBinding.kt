/*
 * Wraps the pay-type choice dialog root and looks up its six views once by id during construction.
 * Four of them are typed only as View, and a layout that lacks any of these ids makes construction
 * fail.
 */
package com.common.withdraw.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.common.withdraw.R

class DialogWithdrawSelectPayTypeCommonBinding(root: View) : ViewDataBinding(root) {
    val wechatItem: View = root.findViewById(R.id.wechat_item)
    val alipayItem: View = root.findViewById(R.id.alipay_item)
    val wechatCheck: View = root.findViewById(R.id.wechat_check)
    val alipayCheck: View = root.findViewById(R.id.alipay_check)
    val cancelBtn: TextView = root.findViewById(R.id.cancel_btn)
    val confirmBtn: TextView = root.findViewById(R.id.confirm_btn)
}
