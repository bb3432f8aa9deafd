/*
 * Adapts an item content-type function into a lookup by list index.
 */
package net.pellafen.redlessplay

internal class LiveTvItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(
        index: Int,
    ): Any? = contentType(items[index])
}
