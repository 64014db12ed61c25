/*
 * Adapts a per-item key function to lookup by index, reading items at that index.
 */
package com.example.ui.screens

internal class SearchItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
