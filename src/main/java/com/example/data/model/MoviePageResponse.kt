/*
 * Holds one page of MovieDto results plus optional totals; every field has a default, so partial
 * JSON still decodes.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MoviePageResponse(
    val page: Int = 1,
    val results: List<MovieDto> = emptyList(),
    @Json(name = "total_pages") val totalPages: Int? = null,
    @Json(name = "total_results") val totalResults: Int? = null
)
