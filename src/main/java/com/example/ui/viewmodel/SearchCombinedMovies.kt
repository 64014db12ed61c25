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
    val moviesPage = async { repository.getMoviesPage(0, 1, filter) }
    val seriesPage = async { repository.getTvSeriesPage(0, 1, filter) }
    val merged = moviesPage.await().items + seriesPage.await().items
    merged.sortedByDescending { it.popularity ?: it.voteAverage }
}
