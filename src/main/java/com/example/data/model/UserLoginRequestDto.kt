/*
 * Request body for logging in: the identifier is an email address or a public Filmo ID.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserLoginRequestDto(
    val identifier: String,
    val password: String
)
