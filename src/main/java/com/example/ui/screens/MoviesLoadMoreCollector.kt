/*
 * Receives pairs of last visible index and total item count, and asks the view model for more
 * movies near the list's end.
 */
package com.example.ui.screens

import com.example.ui.viewmodel.MovieViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class MoviesLoadMoreCollector(
    private val viewModel: MovieViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (lastVisibleIndex, totalItemsCount) = value
        // Request the next page once the index comes within six items of the end.
        if (totalItemsCount > 0 && lastVisibleIndex >= totalItemsCount - 6) {
            // With 40 items, an index of 34 or more fires. An empty list never fires, and every
            // emission past the threshold calls again.
            viewModel.loadMoreMovies()
        }
    }
}
