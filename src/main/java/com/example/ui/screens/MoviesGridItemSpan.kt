/*
 * Turns a grid index into a span by passing the span scope and items[index] to span.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class MoviesGridItemSpan(
    private val span: Function2<*, *, GridItemSpan>,
    private val items: List<*>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * A result that is not a GridItemSpan throws ClassCastException.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = (span as (Any?, Any?) -> Any?).invoke(scope, items[index]) as GridItemSpan
}
