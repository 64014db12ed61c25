/*
 * Holds one spoken-language entry with an English name, an ISO 639-1 code and a name, all
 * optional.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpokenLanguageDto(
    @Json(name = "english_name") val englishName: String? = null,
    @Json(name = "iso_639_1") val iso6391: String? = null,
    val name: String? = null,
)
