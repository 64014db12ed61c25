/*
 * Request body for registering a user: JSON keys are in snake_case, and guest_auth_token is
 * optional and defaults to null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserRegisterRequestDto(
    @Json(name = "display_name") val displayName: String,
    val email: String,
    val password: String,
    @Json(name = "guest_auth_token") val guestAuthToken: String? = null
)
