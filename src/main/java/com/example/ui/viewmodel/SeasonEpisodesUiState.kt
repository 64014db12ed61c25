/*
 * Immutable state for one season's episode list.
 */
package com.example.ui.viewmodel

import com.example.data.model.EpisodeDto

/**
 * A null error means no failure is recorded.
 */
data class SeasonEpisodesUiState(
    val seriesId: Int = 0,
    val selectedSeasonNumber: Int = 1,
    val isLoading: Boolean = false,
    val episodes: List<EpisodeDto> = emptyList(),
    val error: String? = null,
)
