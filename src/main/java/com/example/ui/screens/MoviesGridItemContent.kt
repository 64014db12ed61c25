/*
 * Renders one grid cell as a highlighted MovieCard for the movie at the given index. Its watchlist
 * flag and watch history come from two Compose State holders looked up by mediaKey. Its click and
 * watchlist callbacks are a MovieClickAction and a WatchlistToggleAction bound to that movie.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.components.MovieCard
import com.example.ui.viewmodel.MovieViewModel

internal class MoviesGridItemContent(
    private val items: List<MovieDto>,
    private val onMovieClick: (Int) -> Unit,
    private val viewModel: MovieViewModel,
    private val watchlistKeysState: State<Set<String>>,
    private val watchHistoryMapState: State<Map<String, WatchHistoryEntity>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val movie = items[index]
        // Reading State.value here makes this cell recompose when the watchlist keys or history
        // map change.
        val isInWatchlist = watchlistKeysState.value.contains(movie.mediaKey)
        val historyItem = watchHistoryMapState.value[movie.mediaKey]
        // remember keeps one action object per callback or view model and movie, so MovieCard gets
        // the same instance across recompositions.
        MovieCard(
            movie = movie,
            onClick = remember(onMovieClick, movie) { MovieClickAction(onMovieClick, movie) },
            inWatchlist = isInWatchlist,
            watchHistory = historyItem,
            onWatchlistToggle = remember(viewModel, movie) { WatchlistToggleAction(viewModel, movie) },
        )
    }
}
