/*
 * Starts the trending movie and trending TV requests for one time window concurrently in the
 * caller's scope and returns both lists as a pair.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun MovieViewModel.loadTrendingWindow(scope: CoroutineScope, window: String):
    Pair<List<MovieDto>, List<MovieDto>> {
    val moviesDeferred = scope.async { repository.getTrendingMovies(window) }
    val tvDeferred = scope.async { repository.getTrendingTv(window) }
    return moviesDeferred.await() to tvDeferred.await()
}
