/*
 * Forwards forceRefresh straight to MovieRepository.getNowPlayingMovies and returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchNowPlayingMovies(forceRefresh: Boolean): List<MovieDto> {
    return getNowPlayingMovies(forceRefresh)
}
