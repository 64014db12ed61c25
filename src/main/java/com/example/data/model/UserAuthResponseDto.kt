/*
 * Moshi model for the reply to register, login, guest-session and session-check requests: the
 * user and the token to keep on success, expired when a guest ID has lapsed, error otherwise.
 * Every property has a default, so absent keys give false, 0 or null.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserAuthResponseDto(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val user: FilmoUserDto? = null,
    @Json(name = "auth_token") val authToken: String? = null,
    val expired: Boolean = false,
    val message: String? = null,
    val error: String? = null
)
