/*
 * The cast and crew of a title, read from JSON by CreditsDtoJsonAdapter; both lists default to
 * empty.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditsDto(
    val cast: List<CastMemberDto> = emptyList(),
    val crew: List<CrewMemberDto> = emptyList()
)
