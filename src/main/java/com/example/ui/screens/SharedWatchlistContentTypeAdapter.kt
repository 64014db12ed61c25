/*
 * Looks up the element of items at the given index and returns contentType of it; index 0 gives
 * contentType(items[0]), and a non-Number argument throws ClassCastException.
 */
package com.example.ui.screens

// Maps a list index to the content type of the item at that index.
class SharedWatchlistContentTypeAdapter(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(position: Any?): Any? {
        val index = (position as Number).toInt()
        return contentType(items[index])
    }
}
