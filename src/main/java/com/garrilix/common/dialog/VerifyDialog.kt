/*
 * An AlertDialog whose cancelability is set once by the constructor flag.
 */
package com.garrilix.common.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * 大额提现验证弹窗，内容由 setView 给出
 */
class VerifyDialog(activity: Activity?, cancelable: Boolean) : AlertDialog(activity) {
    init {
        setCancelable(cancelable)
    }
}
