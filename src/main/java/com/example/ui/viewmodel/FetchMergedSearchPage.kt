/*
 * Runs the movie and TV first-page searches concurrently and merges them into one page, sorted by
 * rating with the highest first.
 */
package com.example.ui.viewmodel

import com.example.data.model.PagedMediaResult

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun MovieViewModel.fetchMergedSearchPage(query: String): PagedMediaResult {
    // coroutineScope waits for both async calls; if either throws, the other is cancelled and the
    // exception propagates to the caller.
    val moviePage = coroutineScope {
        val movieDeferred = async { repository.searchMoviesPage(query, page = 1) }
        val tvDeferred = async { searchTvFirstPage(query) }
        Pair(movieDeferred.await(), tvDeferred.await())
    }
    val movieResult = moviePage.first
    val tvResult = moviePage.second
    // The merged page takes the larger page count (3 and 5 give 5) and has more if either source
    // does.
    return PagedMediaResult(
        items = (movieResult.items + tvResult.items).sortedByDescending { it.voteAverage },
        page = 1,
        totalPages = maxOf(movieResult.totalPages, tvResult.totalPages),
        hasMore = movieResult.hasMore || tvResult.hasMore,
    )
}
