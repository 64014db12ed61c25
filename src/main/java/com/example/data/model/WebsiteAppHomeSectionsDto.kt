/*
 * Moshi decodes a JSON object into twenty lists of WebsiteMediaCardDto, each read from the
 * snake_case key named in its @Json annotation. Every list defaults to empty, so a response can
 * omit any key. No logic lives here; all parsing comes from the adapter that Moshi generates.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With generateAdapter, Moshi's code generator builds the adapter at compile time and uses the
 * constructor defaults when a key is absent. An explicit JSON null for any list makes Moshi throw
 * instead, because the properties are non-null types. Keys that match no property are skipped.
 */
@JsonClass(generateAdapter = true)
data class WebsiteAppHomeSectionsDto(
    @Json(name = "trending_movies") val trendingMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "trending_tv") val trendingTv: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "india_movies") val indiaMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "india_tv") val indiaTv: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "netflix_movies") val netflixMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "netflix_tv") val netflixTv: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "prime_hits") val primeHits: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "popular_movies") val popularMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "top_rated_movies") val topRatedMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "now_playing_movies") val nowPlayingMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "upcoming_movies") val upcomingMovies: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "upcoming_tv") val upcomingTv: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "action_spotlight") val actionSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "comedy_spotlight") val comedySpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "crime_spotlight") val crimeSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "scifi_spotlight") val scifiSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "horror_spotlight") val horrorSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "anime_spotlight") val animeSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "romance_spotlight") val romanceSpotlight: List<WebsiteMediaCardDto> = emptyList(),
    @Json(name = "documentary_spotlight") val documentarySpotlight: List<WebsiteMediaCardDto> = emptyList()
)
