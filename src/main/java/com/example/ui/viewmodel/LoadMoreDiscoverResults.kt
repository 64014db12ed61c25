/*
 * Produces the discover screen's next page by running a movie request and a TV request
 * concurrently in the caller's scope, then merging both into one list and one flag.
 */
package com.example.ui.viewmodel

import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Internal: fetch the next page of movies and TV in parallel with the shared filter,
// and report whether either list still has pages left.
private suspend fun MovieViewModel.loadMoreDiscoverResults(
    scope: CoroutineScope,
    nextPage: Int,
    filter: MediaFilter
): Pair<List<MovieDto>, Boolean> {
    val moviesDeferred = scope.async { loadMoreMoviesPage(nextPage, filter) }
    val seriesDeferred = scope.async { repository.getTvSeriesPage(0, nextPage, filter) }
    val movies = moviesDeferred.await()
    val series = seriesDeferred.await()
    // Movies precede series in the merged list; more pages remain unless both sources report none.
    return (movies.items + series.items) to (movies.hasMore || series.hasMore)
}
