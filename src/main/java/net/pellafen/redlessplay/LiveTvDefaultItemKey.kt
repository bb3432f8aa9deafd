/*
 * Key function that returns null for every item, whatever its type.
 */
package net.pellafen.redlessplay

private object LiveTvDefaultItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
