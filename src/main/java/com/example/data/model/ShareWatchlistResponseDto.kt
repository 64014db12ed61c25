/*
 * Moshi model for the reply to a share-watchlist request, with snake_case JSON keys. Every
 * property has a default, so absent keys give false, 0 or null instead of failing.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShareWatchlistResponseDto(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    @Json(name = "shared_count") val sharedCount: Int = 0,
    @Json(name = "target_user_id") val targetUserId: String? = null,
    @Json(name = "target_display_name") val targetDisplayName: String? = null,
    val expired: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
