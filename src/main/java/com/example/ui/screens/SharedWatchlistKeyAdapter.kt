/*
 * Looks up the element of items at the given index and returns key of that element, so index 2
 * gives key(items[2]).
 */
package com.example.ui.screens

// Maps a list index to the key of the item at that index.
class SharedWatchlistKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
