/*
 * Turns a per-item key function into an index-based one; out-of-range indexes throw.
 */
package com.example.ui.components

internal class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
