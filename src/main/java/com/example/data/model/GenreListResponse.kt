/*
 * Wraps a genre list; an absent genres key yields an empty list.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GenreListResponse(
    val genres: List<GenreDto> = emptyList()
)
