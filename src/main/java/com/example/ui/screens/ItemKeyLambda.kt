/*
 * Turns a key function over items into one taking a list index.
 */
package com.example.ui.screens

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
