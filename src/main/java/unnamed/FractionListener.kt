/*
 * Callback for a chosen fraction, passed as its text.
 */
package unnamed

interface FractionListener {
    fun onFractionSelected(fraction: String)
}
