/*
 * Maps a grid index to a content type by applying the captured function to that item.
 */
package com.example.ui.screens

internal class SearchItemsContentTypeA(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
