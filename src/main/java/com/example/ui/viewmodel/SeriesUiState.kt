/*
 * Immutable state for the series listing, combining items, genre choices, the active filter and
 * paging flags.
 */
package com.example.ui.viewmodel

import com.example.data.model.GenreDto
import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto

/**
 * Defaults set isLoading and hasMorePages true on page 1, so a fresh state reads as a first load
 * in progress.
 */
data class SeriesUiState(
    val items: List<MovieDto> = emptyList(),
    val genres: List<GenreDto> = emptyList(),
    val filter: MediaFilter = MediaFilter(),
    val selectedCategoryIndex: Int = 0,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = true,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
)
