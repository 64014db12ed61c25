/*
 * Maps a grid index to a content type by applying the captured function to that item.
 */
package com.example.ui.screens

internal class SearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
