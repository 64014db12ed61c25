/*
 * Receives pairs of last visible index and item count, and asks the view model for more series as
 * scrolling nears the end.
 */
package com.example.ui.screens

import com.example.ui.viewmodel.MovieViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreSeriesCollector(
    private val viewModel: MovieViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisibleIndex, totalItems) = value
        // With 40 items, index 34 or later triggers loading; an empty list never does.
        if (totalItems > 0 && lastVisibleIndex >= totalItems - 6) {
            viewModel.loadMoreSeries()
        }
    }
}
