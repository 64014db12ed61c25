/*
 * Holds a website detail reply: a status flag, API version, optional item and optional error text.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteDetailResponse(
    val ok: Boolean = false,
    @Json(name = "api_version") val apiVersion: Int = 0,
    val item: WebsiteDetailItemDto? = null,
    val error: String? = null
)
