/*
 * The same index-to-item adapter for content types; the wrapped function may return null.
 */
package com.example.ui.components

internal class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
