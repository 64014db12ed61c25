/*
 * Immutable snapshot of the search screen's state, with defaults describing an empty query, no
 * results and nothing loading.
 */
package com.example.ui.viewmodel

import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto

/**
 * Paging starts at page 1 with hasMorePages false, recentSearches is prefilled with fixed titles,
 * and a null genre or category means none is selected.
 */
data class SearchUiState(
    val query: String = "",
    val results: List<MovieDto> = emptyList(),
    val isSearching: Boolean = false,
    val isLoadingMore: Boolean = false,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = false,
    val selectedGenreId: Int? = null,
    val selectedCategory: HomeCategoryItem? = null,
    val searchType: String = "ALL",
    val recentSearches: List<String> = listOf(
        "Mirzapur",
        "Dune",
        "Breaking Bad",
        "Panchayat",
        "Squid Game",
        "Stranger Things",
        "RRR",
        "Arcane",
    ),
)
