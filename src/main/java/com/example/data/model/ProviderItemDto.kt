/*
 * Decodes a watch-provider JSON entry, using defaults for any absent keys.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProviderItemDto(
    @Json(name = "provider_id") val providerId: Int = 0,
    @Json(name = "provider_name") val providerName: String = "",
    @Json(name = "logo_path") val logoPath: String? = null
) {
    /**
     * Values starting with "http" pass through unchanged, and relative paths get a fixed w185
     * image base prefixed. A null logoPath stays null.
     */
    val fullLogoUrl: String? get() = logoPath?.let { if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w185$it" }
}
