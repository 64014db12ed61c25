/*
 * Draws one search-grid cell as a full-width movie card. The item at the index is treated as a
 * movie, and the card's watchlist flag and saved progress come from two shared state holders keyed
 * by its media key.
 */
package com.example.ui.screens

internal class SearchItemsContentA(
    private val items: List<Any>,
    private val onMovieClick: (Int, Boolean) -> Unit,
    private val viewModel: com.example.ui.viewmodel.MovieViewModel,
    private val watchlistKeys: androidx.compose.runtime.State<Set<String>>,
    private val watchHistoryMap: androidx.compose.runtime.State<Map<String, com.example.data.local.WatchHistoryEntity>>
) {
    @androidx.compose.runtime.Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope, index: Int) {
        // Every item must be a MovieDto; any other type throws ClassCastException.
        val movie = items[index] as com.example.data.model.MovieDto
        // Reading the State values here recomposes the cell when the watchlist or history changes,
        // and remember reuses each callback object until its keys change.
        com.example.ui.components.MovieCard(
            movie = movie,
            inWatchlist = watchlistKeys.value.contains(movie.mediaKey),
            watchHistory = watchHistoryMap.value[movie.mediaKey],
            onClick = androidx.compose.runtime.remember(onMovieClick, movie) { MovieClickActionA(onMovieClick, movie) },
            onWatchlistToggle = androidx.compose.runtime.remember(viewModel, movie) { WatchlistToggleActionA(viewModel, movie) },
            fillWidth = true
        )
    }
}
