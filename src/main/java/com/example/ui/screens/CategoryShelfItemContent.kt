/*
 * Renders one category shelf of a lazy list at a given index. It asks the view model to load the
 * shelf once home loading has finished, and it filters the shelf's titles by the active tab. It
 * then shows a loading row, a horizontal title list, or an empty message with a retry action.
 * Title clicks and watchlist toggles go to the supplied callback and the view model.
 */
package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.WatchHistoryEntity
import com.example.data.model.HomeCategoryItem
import com.example.ui.components.PlatformSectionHeader
import com.example.ui.viewmodel.HomeUiState
import com.example.ui.viewmodel.MovieViewModel

/**
 * Each lazy item is drawn by calling invoke with its index.
 */
class CategoryShelfItemContent(
    private val items: List<HomeCategoryItem>,
    private val homeStateDelegate: State<HomeUiState>,
    private val viewModel: MovieViewModel,
    private val activeTab: String,
    private val onMovieClick: (Int, Boolean) -> Unit,
    private val watchlistKeysDelegate: State<Set<String>>,
    private val watchHistoryMapDelegate: State<Map<String, WatchHistoryEntity>>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the lookup throws.
        val shelf = items[index]
        val homeState = homeStateDelegate.value
        // The effect restarts when the shelf changes or when loading flips. It reads the state
        // again inside the coroutine, so a load is requested only if loading has ended by the time
        // the effect runs.
        LaunchedEffect(shelf.id, !homeState.isLoading) {
            val shouldLoad = !homeStateDelegate.value.isLoading
            if (shouldLoad) {
                viewModel.ensureCategoryShelfLoaded(shelf)
            }
        }

        // A missing entry becomes an empty list. MOVIES drops TV titles, TV keeps only TV titles,
        // and any other tab value leaves the list as it is.
        var shelfMovies = homeState.categoryShelfItems[shelf.id].orEmpty()
        when (activeTab) {
            "MOVIES" -> shelfMovies = shelfMovies.filterNot { it.isTv }
            "TV" -> shelfMovies = shelfMovies.filter { it.isTv }
        }
        // Still loading while a request is in flight, or while nothing has been loaded or shown yet
        val shelfPending =
            shelf.id in homeState.loadingCategoryShelfIds ||
                (shelf.id !in homeState.loadedCategoryShelfIds && shelfMovies.isEmpty())

        val tabBg = Color(shelf.accentHex)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("home_category_section_${shelf.id}")
        ) {
            PlatformSectionHeader(
                title = shelf.name,
                subtitle = shelf.subtitle.uppercase(),
                accent = tabBg,
            )
            // A pending shelf that already has titles shows them instead of the loading row. For
            // example, a loaded shelf with only TV titles on the MOVIES tab filters to empty and
            // is not pending, so it falls through to the empty message.
            when {
                shelfPending && shelfMovies.isEmpty() -> LoadingRow()
                shelfMovies.isNotEmpty() -> {
                    // Watchlist and history data are read only when there are titles to show.
                    val watchlistKeys = watchlistKeysDelegate.value
                    val watchHistory = watchHistoryMapDelegate.value
                    MovieHorizontalList(
                        movies = shelfMovies,
                        watchlistKeys = watchlistKeys,
                        watchHistoryMap = watchHistory,
                        onMediaClick = { movie -> onMovieClick(movie.id, movie.isTv) },
                        onToggleWatchlist = { movie -> viewModel.toggleWatchlistForMovie(movie) },
                    )
                }
                else -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "No titles available for ${shelf.name} right now.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Retry passes the whole shelf rather than just its id. Clipping before
                        // clickable keeps the press ripple inside the rounded corners.
                        Text(
                            text = "Retry",
                            color = tabBg,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .clickable(onClick = {
                                    ShelfRetryAction(viewModel, shelf)()
                                })
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                    }
                }
            }
        }
    }
}
