/*
 * Holds one country's provider lists by offer kind plus a link, every field optional and null by
 * default.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WatchProviderCountryDto(
    val link: String? = null,
    val flatrate: List<ProviderItemDto>? = null,
    val rent: List<ProviderItemDto>? = null,
    val buy: List<ProviderItemDto>? = null,
    val free: List<ProviderItemDto>? = null
)
