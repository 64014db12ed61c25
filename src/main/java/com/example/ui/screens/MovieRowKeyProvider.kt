/*
 * Maps an index to the key of the list item at that position.
 */
package com.example.ui.screens

class MovieRowKeyProvider(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
