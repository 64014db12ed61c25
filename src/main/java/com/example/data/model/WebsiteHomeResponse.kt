/*
 * Holds the home reply: status, API version, hero cards and rows, both lists defaulting to empty,
 * and optional error text.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteHomeResponse(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val hero: List<WebsiteMediaCardDto> = emptyList(),
    val rows: List<WebsiteHomeRowDto> = emptyList(),
    val error: String? = null
)
