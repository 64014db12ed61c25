/*
 * Renders the series browsing screen from the series, watchlist and watch-history state that the
 * view model exposes as flows, and sends every user action back to that view model or to the
 * navigation callbacks. The screen has a header, category tabs, a filter bar and then one of three
 * bodies: a spinner, a not-found panel, or a paged three-column grid. Three effects tie the grid
 * to the view model: a one-time load request on entry, a scroll back to the top when the category
 * or filter changes, and a load-more request when the user scrolls near the end of the grid.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.MovieFilter
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.data.local.WatchHistoryEntity
import com.example.ui.components.ContinueWatchingSection
import com.example.ui.components.MediaFilterBar
import com.example.ui.theme.tmdbSecondary
import com.example.ui.viewmodel.MovieViewModel

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Series taps pass only the series id to the caller, while continue-watching taps and long presses
 * pass the whole history entity; both continue-watching callbacks default to doing nothing.
 */
@Composable
fun SeriesScreen(
    viewModel: MovieViewModel,
    onSeriesClick: (Int) -> Unit,
    onContinueClick: (WatchHistoryEntity) -> Unit = {},
    onContinueLongClick: (WatchHistoryEntity) -> Unit = {},
    onSearchClick: () -> Unit,
    onSettingsClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collected flow recomposes the screen when it emits, so the tabs, filter bar, grid and
    // watchlist badges always reflect the latest view model state.
    val seriesState by viewModel.seriesState.collectAsState()
    val watchlistMediaKeys by viewModel.watchlistMediaKeys.collectAsState()
    val continueWatchingSeries by viewModel.continueWatchingSeries.collectAsState()
    val watchHistoryMediaMap by viewModel.watchHistoryMediaMap.collectAsState()
    // The grid state is created before the branch that decides whether the grid is shown, so it
    // survives the loading and not-found states and the effects below can observe it even while no
    // grid is on screen.
    val gridState = rememberLazyGridState()

    // Tab order is significant: the position of a title in this list is the index passed to
    // setSeriesCategoryIndex and compared against selectedCategoryIndex.
    val categories = listOf("Popular", "Top Rated", "Upcoming", "New & Airing")

    // Keyed on Unit, this effect runs once each time the screen enters composition and does not
    // run again on recomposition.
    LaunchedEffect(Unit) {
        viewModel.ensureSeriesLoaded()
    }

    // Because this effect is keyed on the category index and the filter, switching tabs or
    // changing a filter jumps the grid to its first item. It also runs on first composition, so
    // the grid starts at the top whenever the screen is entered.
    LaunchedEffect(seriesState.selectedCategoryIndex, seriesState.filter) {
        gridState.scrollToItem(0)
    }

    // The keys restart the collector when the item count, page availability or loading flag
    // changes. The restarted flow then re-emits the current scroll position, so a page that lands
    // while the user is still near the end can trigger another load without any further scrolling.
    LaunchedEffect(gridState, seriesState.items.size, seriesState.hasMorePages, seriesState.isLoadingMore) {
        snapshotFlow {
            // When nothing is visible the index falls back to 0, and the "> 0" check in the
            // collector then prevents a load request from an empty or not-yet-laid-out grid.
            val lastVisible = gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 60 series plus the continue-watching row, totalItemsCount is 61, so loading
            // starts once the last visible index reaches 55. The header and spinner items count
            // toward this total. distinctUntilChanged drops repeated pairs, so small scrolls
            // within the same rows do not call the view model again.
            lastVisible to gridState.layoutInfo.totalItemsCount
        }
            .distinctUntilChanged()
            .collect { (lastVisibleIndex, totalItemsCount) ->
                if (lastVisibleIndex > 0 && lastVisibleIndex >= totalItemsCount - 6) {
                    viewModel.loadMoreSeries()
                }
            }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Header: the brand opens settings; search and refresh actions on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clip comes before clickable so the press ripple stays inside the rounded
            // corners. The whole brand block, including the icon and both text lines, opens
            // settings.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable { onSettingsClick() }
                    .padding(4.dp)
                    .testTag("series_header_cinehub_brand"),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                    // The app icon is cropped to fill a 38dp rounded square, with a thin outline
                    // border.
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_filmo_icon),
                            contentDescription = "Filmo Settings",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop
                        )
                    }
                    Spacer(modifier = Modifier.width(10.dp))
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = "Filmo",
                                style = MaterialTheme.typography.titleLarge.copy(
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Black,
                                    letterSpacing = 0.5.sp
                                ),
                                color = MaterialTheme.colorScheme.onBackground
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Icon(
                                imageVector = Icons.Filled.Settings,
                                contentDescription = "Settings",
                                modifier = Modifier.size(14.dp),
                                tint = tmdbSecondary.copy(alpha = 0.85f)
                            )
                        }
                        // The subtitle tells the user that tapping the brand block opens settings,
                        // since nothing else in the header offers a settings action.
                        Text(
                            text = "OTT Web Series • Tap for Settings",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 11.sp,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = onSearchClick,
                        modifier = Modifier.testTag("series_search_button")
                    ) {
                        Icon(imageVector = Icons.Filled.Search, contentDescription = "Search")
                    }
                    // force = true asks the view model to reload even when series data is already
                    // present, unlike the initial ensureSeriesLoaded call.
                    IconButton(
                        onClick = { viewModel.loadSeriesData(forceRefresh = true) },
                        modifier = Modifier.testTag("series_refresh_button")
                    ) {
                        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "Refresh")
                    }
                }
            }

        // The indicator reads tabPositions at selectedCategoryIndex, so that index must stay
        // within the four categories.
        ScrollableTabRow(
            selectedTabIndex = seriesState.selectedCategoryIndex,
            containerColor = MaterialTheme.colorScheme.background,
            contentColor = tmdbSecondary,
            edgePadding = 16.dp,
            indicator = { tabPositions ->
                TabRowDefaults.SecondaryIndicator(
                    modifier = Modifier.tabIndicatorOffset(tabPositions[seriesState.selectedCategoryIndex]),
                    color = tmdbSecondary
                )
            }
        ) {
            // The selected tab is drawn bold in the secondary accent color; the other tabs use
            // medium weight in the surface-variant color.
            categories.forEachIndexed { index, title ->
                val isSelected = index == seriesState.selectedCategoryIndex
                Tab(
                    selected = isSelected,
                    onClick = { viewModel.setSeriesCategoryIndex(index) },
                    text = {
                        Text(
                            text = title,
                            color = if (isSelected) tmdbSecondary else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                        )
                    }
                )
            }
        }

        // The filter bar only reports changes; the view model owns the filter. Any change also
        // triggers the scroll reset above because filter is one of that effect's keys.
        MediaFilterBar(
            filter = seriesState.filter,
            genres = seriesState.genres,
            onFilterChange = { viewModel.updateSeriesFilter(it) },
            onClear = { viewModel.clearSeriesFilter() },
            mediaType = "series"
        )

        // A spinner is shown only while loading with no items yet. A refresh that runs while items
        // are present keeps the grid visible and falls through to the final branch.
        if (seriesState.isLoading && seriesState.items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = tmdbSecondary)
            }
        } else if (!seriesState.isLoading && seriesState.items.isEmpty()) {
            // This panel appears when loading has finished and the list is empty. The panel works
            // the same way whether or not filters are active; only its message and buttons change.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp)
                    .testTag("series_not_found"),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(
                        imageVector = Icons.Outlined.MovieFilter,
                        contentDescription = null,
                        modifier = Modifier.size(56.dp),
                        tint = tmdbSecondary.copy(alpha = 0.7f)
                    )
                    Text(
                        text = "Not Found",
                        color = MaterialTheme.colorScheme.onBackground,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
                    )
                    // The message blames the filters when any filter is set, and otherwise points
                    // to a connection problem.
                    Text(
                        text = if (seriesState.filter.hasAnyFilter) {
                            "No OTT web series found on server matching these filters."
                        } else "No OTT web series found from website server. Check connection or retry.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Retry uses the same forced reload as the header's refresh button.
                        Button(
                            onClick = { viewModel.loadSeriesData(forceRefresh = true) },
                            modifier = Modifier.testTag("series_not_found_retry"),
                            colors = ButtonDefaults.buttonColors(containerColor = tmdbSecondary, contentColor = Color.White)
                        ) { Text(text = "Retry") }
                        // Clear Filters is offered only when a filter is active, because clearing
                        // would change nothing otherwise.
                        if (seriesState.filter.hasAnyFilter) {
                            Button(
                                onClick = { viewModel.clearSeriesFilter() },
                                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant, contentColor = MaterialTheme.colorScheme.onSurfaceVariant)
                            ) { Text(text = "Clear Filters") }
                        }
                    }
                }
            }
        } else {
            // The grid has exactly three columns regardless of screen width; full-width rows use
            // maxLineSpan so they take a whole line.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("series_grid"),
                state = gridState,
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Continue Watching row for Web Series at top of Series tab (hidden when a filter is active)
                if (continueWatchingSeries.isNotEmpty() && !seriesState.filter.hasAnyFilter) {
                    // Spanning the full line keeps the continue-watching section as a single
                    // header row above the series tiles. When it is present it is also item 0 of
                    // the grid.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // Removing an entry here goes straight to the view model's watch history;
                        // the section disappears once continueWatchingSeries becomes empty.
                        ContinueWatchingSection(
                            items = continueWatchingSeries,
                            onWatchItemClick = onContinueClick,
                            onWatchItemLongClick = onContinueLongClick,
                            onRemoveFromHistory = { vod -> viewModel.removeFromWatchHistory(vod) },
                            title = "Continue Watching Web Series",
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    }
                }
                // mediaKey is the stable item key, so it must be unique within items. Keyed items
                // also keep their scroll position and state when pages are appended.
                items(
                    items = seriesState.items,
                    key = { it.mediaKey }
                ) { series ->
                    SeriesGridItem(
                        movie = series,
                        onClick = {
                            onSeriesClick(series.id)
                        },
                        onAddToWatchlist = {
                            viewModel.toggleWatchlistForMovie(series)
                        },
                        isInWatchlist = watchlistMediaKeys.contains(series.mediaKey)
                    )
                }
                // The footer spinner shows only while the next page loads. As one extra grid item
                // it raises totalItemsCount, which is a reason the pagination effect is keyed on
                // isLoadingMore.
                if (seriesState.isLoadingMore) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                color = tmdbSecondary,
                                modifier = Modifier.size(28.dp),
                                strokeWidth = 3.dp
                            )
                        }
                    }
                }
            }
        }
    }
}
