/*
 * Holds one crew member entry; missing JSON keys fall back to these defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteCrewDto(
  val id: Int = 0,
  val name: String = "",
  val job: String? = null,
  val department: String? = null,
)
