/*
 * Holds one catalog page reply; every field has a default, so keys missing from the JSON fall back
 * to these values.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteCatalogResponse(
  val ok: Boolean = false,
  @Json(name = "api_version") val apiVersion: Int = 0,
  val source: String? = null,
  val items: List<WebsiteMediaCardDto> = emptyList(),
  val total: Int = 0,
  val page: Int = 1,
  @Json(name = "total_pages") val totalPages: Int = 1,
  val error: String? = null,
)
