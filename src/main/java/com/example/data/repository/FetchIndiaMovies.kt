/*
 * Forwards forceRefresh straight to getIndiaTrendingMovies, adding no handling of its own.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchIndiaMovies(forceRefresh: Boolean) : List<MovieDto> = getIndiaTrendingMovies(forceRefresh)
