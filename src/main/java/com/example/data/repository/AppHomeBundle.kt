/*
 * Groups nineteen MovieDto lists and one GenreDto list into a single read-only value, so one
 * object carries every list together.
 */
package com.example.data.repository

import com.example.data.model.GenreDto
import com.example.data.model.MovieDto

/**
 * As a data class it compares, hashes and copies by all twenty lists, so two bundles are equal
 * only when every list matches, and changing one list means calling copy with that field.
 */
data class AppHomeBundle(
    val trendingMovies: List<MovieDto>,
    val trendingTv: List<MovieDto>,
    val indiaMovies: List<MovieDto>,
    val indiaTv: List<MovieDto>,
    val netflixMovies: List<MovieDto>,
    val netflixTv: List<MovieDto>,
    val primeAll: List<MovieDto>,
    val popularMovies: List<MovieDto>,
    val topRatedMovies: List<MovieDto>,
    val nowPlayingMovies: List<MovieDto>,
    val upcomingReleases: List<MovieDto>,
    val actionSpotlight: List<MovieDto>,
    val comedySpotlight: List<MovieDto>,
    val crimeSpotlight: List<MovieDto>,
    val scifiSpotlight: List<MovieDto>,
    val horrorSpotlight: List<MovieDto>,
    val animeSpotlight: List<MovieDto>,
    val romanceSpotlight: List<MovieDto>,
    val documentarySpotlight: List<MovieDto>,
    val genres: List<GenreDto>
)
