/*
 * Passes trendingWindow and forceRefresh straight to MovieRepository.getTrendingMovies, returning
 * its list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchTrendingMovies(trendingWindow: String, forceRefresh: Boolean): List<MovieDto> {
    return getTrendingMovies(trendingWindow, forceRefresh)
}
