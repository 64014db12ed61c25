/*
 * Holds one user record read from JSON, mapping snake_case keys onto properties; every property
 * has a default, so any key may be absent from the input object.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FilmoUserDto(
    @Json(name = "public_id")      val publicId: String = "",
    @Json(name = "display_name")   val displayName: String = "",
    val email: String? = null,
    @Json(name = "is_guest")       val isGuest: Boolean = false,
    @Json(name = "created_at")     val createdAt: String? = null,
    @Json(name = "last_active_at") val lastActiveAt: String? = null,
    @Json(name = "expires_at")     val expiresAt: String? = null,
    @Json(name = "expires_at_ms")  val expiresAtMs: Long? = null,
    @Json(name = "days_remaining") val daysRemaining: Int? = null
)
