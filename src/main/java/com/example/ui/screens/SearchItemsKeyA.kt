/*
 * Adapts a per-item key function to lookup by index, reading items at that index.
 */
package com.example.ui.screens

internal class SearchItemsKeyA(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
