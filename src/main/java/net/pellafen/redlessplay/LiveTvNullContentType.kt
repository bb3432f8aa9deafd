/*
 * Content-type function that ignores its item and always returns null.
 */
package net.pellafen.redlessplay

internal object LiveTvNullContentType : (Any?) -> Nothing? {
    override operator fun invoke(
        item: Any?,
    ): Nothing? = null
}
