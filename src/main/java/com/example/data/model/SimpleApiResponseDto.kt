/*
 * Holds one API reply: success and expiry flags, an API version number, and optional message and
 * error text.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SimpleApiResponseDto(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val expired: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
