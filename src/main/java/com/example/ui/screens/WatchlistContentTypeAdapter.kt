/*
 * Looks up the element of items at the given index and returns contentType of it; index 0 gives
 * contentType(items[0]).
 */
package com.example.ui.screens

// Maps a list index to the content type of the item at that index.
class WatchlistContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
