/*
 * Pairs a country code with the label shown for it.
 */
package com.example.data.model

data class CountryFilterOption(
    val code: String,
    val label: String
)
