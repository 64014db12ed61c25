/*
 * Forwards forceRefresh straight to MovieRepository.getPrimeTrendingAll and returns that list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchPrimeTrendingAll(forceRefresh: Boolean): List<MovieDto> {
    return getPrimeTrendingAll(forceRefresh)
}
