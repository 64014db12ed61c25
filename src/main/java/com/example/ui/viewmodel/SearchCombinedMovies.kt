/*
 * Fetches the first page of movies and the first page of TV series concurrently, then concatenates
 * and sorts them by popularity, falling back to vote average.
 */
package com.example.ui.viewmodel

import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun MovieViewModel.searchCombinedMovies(
    filter: MediaFilter,
): List<MovieDto> = coroutineScope {
    // Inside coroutineScope, a failure in either request cancels the other and is rethrown here.
    val p1 = async { repository.getMoviesPage(0, 1, filter) }
    val p2 = async { repository.getTvSeriesPage(0, 1, filter) }
    val page1 = p1.await()
    val page2 = p2.await()
    val merged = page1.items + page2.items
    merged.sortedByDescending { it.popularity ?: it.voteAverage }
}
