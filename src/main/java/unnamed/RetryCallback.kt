package unnamed

interface RetryCallback {
    fun onRetry()
}
