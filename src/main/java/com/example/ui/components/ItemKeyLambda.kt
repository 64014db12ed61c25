/*
 * Turns a per-item key function into an index-based one; out-of-range indexes throw.
 */
package com.example.ui.components

internal class ItemKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
