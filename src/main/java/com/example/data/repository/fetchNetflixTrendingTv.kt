/*
 * Forwards forceRefresh straight to MovieRepository.getNetflixTrendingTv and returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchNetflixTrendingTv(forceRefresh: Boolean): List<MovieDto> {
    return getNetflixTrendingTv(forceRefresh)
}
