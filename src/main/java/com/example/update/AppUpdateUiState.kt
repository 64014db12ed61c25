/*
 * Pairs the current update phase with the dialog and status-message display state.
 */
package com.example.update

data class AppUpdateUiState(
    val showDialog: Boolean = false,
    val phase: AppUpdatePhase = AppUpdatePhase.Idle,
    val statusMessage: String? = null,
    val isManualCheck: Boolean = false,
)
