/*
 * Holds provider data keyed by country string, null when the response omits it.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchProvidersResponseDto(
    val results: Map<String, WatchProviderCountryDto>? = null
)
