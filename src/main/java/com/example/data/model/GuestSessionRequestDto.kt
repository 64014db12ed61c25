/*
 * Holds two optional strings, both defaulting to null, serialized under the keys auth_token and
 * display_name.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GuestSessionRequestDto(
  @Json(name = "auth_token") val authToken: String? = null,
  @Json(name = "display_name") val displayName: String? = null
)
