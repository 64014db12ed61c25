/*
 * Returns upcoming movies for home by delegating to getUpcomingMovies with forceRefresh.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.upcomingMoviesForHome(forceRefresh: Boolean): List<MovieDto> =
    getUpcomingMovies(forceRefresh)
