/*
 * Holds the JSON reply of a ping check for Moshi, mapping snake_case keys; every property has a
 * default, so missing keys yield false, 0 or null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsitePingResponse(
  val ok: Boolean = false,
  @Json(name = "api_version") val apiVersion: Int = 0,
  val service: String? = null,
  @Json(name = "mysql_connected") val mysqlConnected: Boolean = false,
  @Json(name = "tmdb_configured") val tmdbConfigured: Boolean = false,
  val error: String? = null,
)
