/*
 * A request body pairing an auth token with a numeric share id, both required, under snake_case
 * JSON keys.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DismissSharedWatchlistRequestDto(
    @Json(name = "auth_token")
    val authToken: String,
    @Json(name = "share_id")
    val shareId: Long,
)
