/*
 * A single function object that ignores its argument and always returns null.
 */
package net.pellafen.redlessplay

private object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
