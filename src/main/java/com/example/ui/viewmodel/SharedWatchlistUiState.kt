/*
 * Immutable snapshot of the shared-watchlist screen, keeping list loading and its error apart from
 * share-sending status and messages.
 */
package com.example.ui.viewmodel

import com.example.data.model.SharedWatchlistEntryDto

data class SharedWatchlistUiState(
    val items: List<SharedWatchlistEntryDto> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSendingShare: Boolean = false,
    val shareSuccessMessage: String? = null,
    val shareErrorMessage: String? = null
)
