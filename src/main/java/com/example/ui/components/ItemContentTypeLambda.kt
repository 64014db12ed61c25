/*
 * The same index-to-item adapter for content types; the wrapped function may return null.
 */
package com.example.ui.components

internal class ItemContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
