/*
 * Immutable auth form state; the defaults describe an idle form with no messages.
 */
package com.example.ui.viewmodel

data class AuthUiState(
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val successMessage: String? = null,
)
