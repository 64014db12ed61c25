/*
 * Maps an index to its item's content type by applying contentType to items[index]; indexes out of
 * range throw.
 */
package com.example.ui.screens

public class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
