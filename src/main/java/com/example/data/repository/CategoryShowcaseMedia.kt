/*
 * Runs the movie and TV showcase fetches for one category concurrently in the caller's scope and
 * returns them as a movies-to-TV pair.
 */
package com.example.data.repository

import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun MovieRepository.categoryShowcaseMedia(
    scope: CoroutineScope,
    category: HomeCategoryItem,
    todayIso: String,
    sortParam: String?,
    now: Long
): Pair<List<MovieDto>, List<MovieDto>> {
    val moviesDeferred = scope.async {
        categoryShowcaseMovies(category, todayIso, sortParam, now)
    }
    val tvDeferred = scope.async {
        categoryShowcaseTv(category, todayIso, sortParam, now)
    }
    // Both helpers catch exceptions and return empty lists, so one empty side does not stop the
    // other side's results.
    return moviesDeferred.await() to tvDeferred.await()
}
