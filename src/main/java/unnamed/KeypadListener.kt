package unnamed

/**
 * Keys of the measurement list's keypad: a digit, the decimal separator and backspace.
 */
interface KeypadListener {
    fun onLoadProgress(digit: Int)

    fun onLoadStarted()

    fun onLoadFinished()
}
