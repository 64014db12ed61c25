/*
 * The search page: a query field that searches as the user types (the view model debounces), the
 * All / Movies / Series switch, genre chips and the curated categories to browse without a query,
 * and a results grid of poster cards that loads the next page near its end. It shows a spinner
 * while searching and says so when nothing matches.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.HomeCategoryCatalog
import com.example.ui.viewmodel.MovieViewModel
import kotlinx.coroutines.flow.distinctUntilChanged

@Composable
fun SearchScreen(viewModel: MovieViewModel, onMovieClick: (Int, Boolean) -> Unit, modifier: Modifier = Modifier) {
    val searchState by viewModel.searchState.collectAsState()
    val homeState by viewModel.homeState.collectAsState()
    val watchlistKeys = viewModel.watchlistMediaKeys.collectAsState()
    val watchHistoryMap = viewModel.watchHistoryMediaMap.collectAsState()
    val gridState = rememberLazyGridState()

    LaunchedEffect(gridState, searchState.results.size, searchState.hasMorePages, searchState.isLoadingMore) {
        snapshotFlow { (gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) to gridState.layoutInfo.totalItemsCount }
            .distinctUntilChanged()
            .collect(SearchLoadMoreCollector(viewModel))
    }

    Column(modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        OutlinedTextField(
            value = searchState.query,
            onValueChange = { viewModel.onSearchQueryChange(it) },
            placeholder = { Text("Search movies and series") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(12.dp).testTag("search_field")
        )
        Row(Modifier.padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("ALL" to "All", "MOVIES" to "Movies", "SERIES" to "Series").forEach { (value, label) ->
                FilterChip(selected = searchState.searchType == value, onClick = { viewModel.setSearchType(value) },
                    label = { Text(label) }, modifier = Modifier.testTag("search_type_$value"))
            }
        }
        // Genres arrive with the home data, so they have a row of their own.
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(homeState.genres, key = { "genre_${it.id}" }) { genre ->
                FilterChip(selected = searchState.selectedGenreId == genre.id, onClick = { viewModel.selectSearchGenre(genre.id) },
                    label = { Text(genre.name) }, modifier = Modifier.testTag("search_genre_${genre.id}"))
            }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(HomeCategoryCatalog.allCategories, key = { "category_${it.id}" }) { category ->
                FilterChip(selected = searchState.selectedCategory?.id == category.id, onClick = { viewModel.selectSearchCategory(category) },
                    label = { Text(category.name) }, modifier = Modifier.testTag("search_category_${category.id}"))
            }
        }
        val browsing = searchState.query.isNotBlank() || searchState.selectedGenreId != null || searchState.selectedCategory != null
        when {
            searchState.isSearching && searchState.results.isEmpty() -> LoadingScreen()
            searchState.results.isEmpty() -> Box(Modifier.fillMaxSize().padding(32.dp).testTag("search_empty"), contentAlignment = Alignment.Center) {
                Text(
                    if (browsing) "No results for \"${searchState.query}\"" else "Search by title, or pick a genre or category",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            else -> {
                val content = SearchItemsContent(searchState.results, onMovieClick, viewModel, watchlistKeys, watchHistoryMap)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    state = gridState,
                    modifier = Modifier.fillMaxSize().testTag("search_grid"),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    items(searchState.results.size, key = { searchState.results[it].mediaKey }) { index -> content(this, index) }
                    if (searchState.isLoadingMore) item(span = { GridItemSpan(maxLineSpan) }) { LoadingRow() }
                }
            }
        }
    }
}
