/*
 * Forwards forceRefresh straight to MovieRepository.getTopRatedMovies and returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchTopRatedMovies(forceRefresh: Boolean): List<MovieDto> {
    return getTopRatedMovies(forceRefresh)
}
