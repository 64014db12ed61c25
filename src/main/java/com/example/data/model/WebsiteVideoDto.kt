/*
 * Holds one video entry. Every property has a default, so missing JSON keys still produce a
 * complete object.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteVideoDto(
    val id: String? = null,
    val key: String = "",
    val name: String = "Trailer",
    val site: String = "YouTube",
    val type: String = "Trailer",
    val official: Boolean = true
)
