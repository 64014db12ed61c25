/*
 * Immutable detail-screen state combining the loaded movie with its loading, error, watchlist and
 * trailer-sheet flags.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDetailsDto
import com.example.data.model.VideoDto

/**
 * The defaults describe an empty, idle screen with no trailer selected.
 */
data class DetailUiState(
    val movie: MovieDetailsDto? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isInWatchlist: Boolean = false,
    val showTrailerSheet: Boolean = false,
    val selectedTrailer: VideoDto? = null,
    val isTv: Boolean = false,
)
