/*
 * Holds one cast entry read by Moshi; profile_path maps to profilePath, and absent keys take the
 * listed defaults.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteCastDto(
    val id: Int = 0,
    val name: String = "",
    val character: String? = null,
    @property:Json(name = "profile_path") val profilePath: String? = null,
)
