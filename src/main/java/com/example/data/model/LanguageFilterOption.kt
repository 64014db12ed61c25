/*
 * Pairs a language code with the label shown for it.
 */
package com.example.data.model

data class LanguageFilterOption(
    val code: String,
    val label: String
)
