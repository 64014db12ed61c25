/*
 * Turns a grid index into a content type by applying contentType to items[index], and the result
 * may be null.
 */
package com.example.ui.screens

internal class MoviesGridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
