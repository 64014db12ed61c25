/*
 * Forwards forceRefresh straight to MovieRepository.getPopularMovies and returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchPopularMovies(forceRefresh: Boolean): List<MovieDto> {
    return getPopularMovies(forceRefresh)
}
