package unnamed

fun interface OnDialogCloseListener {
    fun onClose()
}
