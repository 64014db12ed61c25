/*
 * Holds a genres reply: status, API version, optional source, a genre list defaulting to empty,
 * and optional error.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteGenresResponse(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val source: String? = null,
    val genres: List<GenreDto> = emptyList(),
    val error: String? = null
)
