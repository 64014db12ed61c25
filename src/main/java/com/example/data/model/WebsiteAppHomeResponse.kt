package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Home response: `ok`, `api_version`, `sections`, `genres`, optional `error`.
 */
@JsonClass(generateAdapter = true)
data class WebsiteAppHomeResponse(
    val ok: Boolean = false,
    @property:Json(name = "api_version") val apiVersion: Int = 0,
    val sections: WebsiteAppHomeSectionsDto? = null,
    val genres: List<GenreDto> = emptyList(),
    val error: String? = null
)
