/*
 * Describes one home category: its display text, optional content filters and an accent value
 * stored as a Long.
 */
package com.example.data.model

/**
 * Only id, name, subtitle and accentHex are required; every filter defaults to null, meaning
 * unset.
 */
data class HomeCategoryItem(
    val id: String,
    val name: String,
    val subtitle: String,
    val movieGenreId: Int? = null,
    val tvGenreId: Int? = null,
    val originCountry: String? = null,
    val originalLanguage: String? = null,
    val minRating: Double? = null,
    val watchProviderId: String? = null,
    val catalogType: String? = null,
    val accentHex: Long
)
