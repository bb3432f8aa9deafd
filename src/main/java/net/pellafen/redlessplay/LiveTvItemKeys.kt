/*
 * Turns an item key function into a key lookup by list index.
 */
package net.pellafen.redlessplay

internal class LiveTvItemKeys(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override operator fun invoke(
        index: Int,
    ): Any = key(items[index])
}
