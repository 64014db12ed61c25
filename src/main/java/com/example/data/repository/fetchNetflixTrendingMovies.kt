/*
 * Forwards forceRefresh straight to MovieRepository.getNetflixTrendingMovies and returns that
 * list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchNetflixTrendingMovies(forceRefresh: Boolean): List<MovieDto> {
    return getNetflixTrendingMovies(forceRefresh)
}
