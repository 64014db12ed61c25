/*
 * Request body carrying one required auth_token for a session.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSessionRequestDto(
    @Json(name = "auth_token") val authToken: String
)
