/*
 * Holds one translation entry with an ISO 639-1 code, a name and an English name, all optional.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslationItemDto(
    @Json(name = "iso_639_1") val iso6391: String? = null,
    val name: String? = null,
    @Json(name = "english_name") val englishName: String? = null,
)
