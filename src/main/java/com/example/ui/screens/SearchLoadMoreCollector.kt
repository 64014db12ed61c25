/*
 * Turns each collected pair into a request for more search results once the pair meets the
 * threshold below.
 */
package com.example.ui.screens

import com.example.ui.viewmodel.MovieViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class SearchLoadMoreCollector(
    private val viewModel: MovieViewModel
) : FlowCollector<Pair<Int, Int>> {
    // Loads the next page once the first value comes within six of a non-zero second value.
    override suspend fun emit(value: Pair<Int, Int>) {
        val total = value.second
        // With a total of 40, values of 34 or more trigger a load; a total of 0 never loads.
        if (total > 0 && value.first >= total - 6) {
            viewModel.loadMoreSearchResults()
        }
    }
}
