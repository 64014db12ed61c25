/*
 * Moshi model for a provider entry; when id or name is omitted, it falls back to 0 or an empty
 * string.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteProviderDto(
    val id: Int = 0,
    val name: String = "",
    @Json(name = "logo_path") val logoPath: String? = null,
    val type: String? = null
)
