package unnamed

interface InterFullAdListener {
    fun onAdClose()

    fun onAdFinish()
}
