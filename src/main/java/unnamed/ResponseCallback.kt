/*
 * Shorthand for a one-argument callback whose result is ignored.
 */
package unnamed

typealias ResponseCallback<T> = (T) -> Unit
