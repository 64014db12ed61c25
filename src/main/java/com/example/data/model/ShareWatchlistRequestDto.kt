/*
 * Carries an auth token, a target user id, an optional note and a list of item payloads; only note
 * may be omitted.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareWatchlistRequestDto(
    @Json(name = "auth_token") val authToken: String,
    @Json(name = "target_user_id") val targetUserId: String,
    val note: String? = null,
    val items: List<ShareWatchlistItemPayload>
)
