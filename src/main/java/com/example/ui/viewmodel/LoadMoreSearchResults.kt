/*
 * Produces the search screen's next page for the query held in the given SearchUiState, starting
 * both requests before awaiting either so they overlap.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Internal: fetches the next page of movie and TV search results for the active query
// in parallel, and reports whether either list still has pages left.
private suspend fun MovieViewModel.loadMoreSearchResults(
    scope: CoroutineScope,
    current: SearchUiState,
    nextPage: Int
): Pair<List<MovieDto>, Boolean> {
    val moviesDeferred = scope.async { repository.searchMoviesPage(current.query, nextPage) }
    val seriesDeferred = scope.async { repository.searchTvPage(current.query, nextPage) }
    val movies = moviesDeferred.await()
    val series = seriesDeferred.await()
    // The merged list puts movies first, and the flag turns false only when both sources report no
    // further pages.
    return (movies.items + series.items) to (movies.hasMore || series.hasMore)
}
