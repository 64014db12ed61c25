/*
 * Holds the paged movie list screen state; the defaults describe the first page loading, with more
 * pages assumed available.
 */
package com.example.ui.viewmodel

import com.example.data.model.GenreDto
import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto

data class MoviesUiState(
    val items: List<MovieDto> = emptyList(),
    val genres: List<GenreDto> = emptyList(),
    val filter: MediaFilter = MediaFilter(),
    val selectedCategoryIndex: Int = 0,
    val currentPage: Int = 1,
    val hasMorePages: Boolean = true,
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false
)
