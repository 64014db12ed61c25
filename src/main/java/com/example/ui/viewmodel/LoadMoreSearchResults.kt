/*
 * Produces the search screen's next page for the query held in the given SearchUiState, starting
 * both requests before awaiting either so they overlap.
 */
package com.example.ui.viewmodel

import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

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

/**
 * Fetches the next page of search results and appends it to the view model's search state. A blank
 * query with a genre selected browses by genre filter; otherwise the query is searched. searchType
 * picks movies, series, or both fetched in parallel and interleaved. The page is then narrowed to
 * the selected genre and merged with existing results, and the page counter is advanced.
 */
internal suspend fun MovieViewModel.loadMoreSearchResults(current: SearchUiState, nextPage: Int) {
    try {
        // Genre browsing applies only when the query is blank; a non-blank query with a genre goes
        // to the search branch and relies on the genre filter applied afterwards.
        val (pageMovies, hasMore) = if (current.query.isBlank() && current.selectedGenreId != null) {
            val filter = MediaFilter(genreId = current.selectedGenreId)
            when (current.searchType) {
                "MOVIES" -> repository.getMoviesPage(categoryIndex = 0, page = nextPage, filter = filter).let { it.items to it.hasMore }
                "SERIES" -> repository.getTvSeriesPage(categoryIndex = 0, page = nextPage, filter = filter).let { it.items to it.hasMore }
                else -> coroutineScope {
                    // Mixed genre browsing without query — page both and interleave same as search
                    val movieDeferred = async { repository.getMoviesPage(categoryIndex = 0, page = nextPage, filter = filter) }
                    val tvDeferred = async { repository.getTvSeriesPage(categoryIndex = 0, page = nextPage, filter = filter) }
                    // Both requests run concurrently inside coroutineScope, so a failure in either
                    // cancels the other and propagates to the catch below.
                    val moviePage = movieDeferred.await()
                    val tvPage = tvDeferred.await()

                    val movieItems = moviePage.items
                    val tvItems = tvPage.items
                    val combined = mutableListOf<MovieDto>()
                    val maxLen = maxOf(movieItems.size, tvItems.size)
                    // Alternates one movie then one series item, and the rest of the longer list
                    // follows once the shorter one runs out: movies [a,b,c] and series [x] give
                    // a,x,b,c.
                    for (i in 0 until maxLen) {
                        if (i < movieItems.size) combined.add(movieItems[i])
                        if (i < tvItems.size) combined.add(tvItems[i])
                    }
                    // More pages remain if either source reports more.
                    combined to (moviePage.hasMore || tvPage.hasMore)
                }
            }
        } else {
            when (current.searchType) {
                "MOVIES" -> repository.searchMoviesPage(query = current.query, page = nextPage).let { it.items to it.hasMore }
                "SERIES" -> repository.searchTvPage(query = current.query, page = nextPage).let { it.items to it.hasMore }
                else -> coroutineScope {
                    val movieDeferred = async { repository.searchMoviesPage(query = current.query, page = nextPage) }
                    val tvDeferred = async { repository.searchTvPage(query = current.query, page = nextPage) }
                    val moviePage = movieDeferred.await()
                    val tvPage = tvDeferred.await()
                    // Interleave movie and TV results from both pages
                    val movieItems = moviePage.items
                    val tvItems = tvPage.items
                    val combined = mutableListOf<MovieDto>()
                    val maxLen = maxOf(movieItems.size, tvItems.size)
                    for (i in 0 until maxLen) {
                        if (i < movieItems.size) combined.add(movieItems[i])
                        if (i < tvItems.size) combined.add(tvItems[i])
                    }
                    combined to (moviePage.hasMore || tvPage.hasMore)
                }
            }
        }

        // Keep only items tagged with the selected genre, if any
        val filteredPage = if (current.selectedGenreId != null) {
            // Items whose genreIds is null are dropped.
            pageMovies.filter { movie -> movie.genreIds?.contains(current.selectedGenreId) == true }
        } else pageMovies
        _searchState.update { state ->
            val merged = (state.results + filteredPage).distinctBy { it.mediaKey }
            state.copy(results = merged, isLoadingMore = false, currentPage = nextPage, hasMorePages = hasMore)
        }
    } catch (e: Exception) {
        // currentPage, hasMorePages and results stay as they were on failure.
        _searchState.update { it.copy(isLoadingMore = false) }
    }
}
