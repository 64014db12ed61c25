/*
 * Adapts an item-based span function to the index-based form a lazy grid asks for, fetching the
 * item from the captured list.
 */
package com.example.ui.screens

internal class SearchItemsSpanB(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Any?) -> androidx.compose.foundation.lazy.grid.GridItemSpan,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function2<androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, androidx.compose.foundation.lazy.grid.GridItemSpan> {
    /**
     * The index must lie within items; an index outside it throws IndexOutOfBoundsException.
     */
    override fun invoke(
        p1: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        p2: Int
    ): androidx.compose.foundation.lazy.grid.GridItemSpan = span(p1, items[p2])
}
