/*
 * Turns a per-item key function into a lookup by list index.
 */
package net.pellafen.redlessplay

private class ItemKeyAt(
    private val keys: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keys(items[index])
}
