/*
 * Maps an index to the content type the supplied function gives for that item.
 */
package com.example.ui.screens

class MovieRowContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
