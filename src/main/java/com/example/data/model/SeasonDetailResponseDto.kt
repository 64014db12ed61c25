package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SeasonDetailResponseDto(
    val id: Int = 0,
    val name: String? = null,
    val overview: String? = null,
    @Json(name = "season_number") val seasonNumber: Int = 1,
    @Json(name = "poster_path") val posterPath: String? = null,
    val episodes: List<EpisodeDto> = emptyList()
)
