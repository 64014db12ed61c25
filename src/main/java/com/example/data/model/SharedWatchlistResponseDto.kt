/*
 * Response wrapper for a shared watchlist; every property has a default, so any key may be missing
 * from the JSON.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SharedWatchlistResponseDto(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val user: FilmoUserDto? = null,
    val items: List<SharedWatchlistEntryDto> = emptyList(),
    val expired: Boolean = false,
    val error: String? = null
)
