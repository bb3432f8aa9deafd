/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package net.pellafen.redlessplay

private class ItemContentTypeAt(
    private val contentTypes: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentTypes(items[index])
}
