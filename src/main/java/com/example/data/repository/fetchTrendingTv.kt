/*
 * Passes trendingWindow and forceRefresh straight to MovieRepository.getTrendingTv, returning its
 * list.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchTrendingTv(trendingWindow: String, forceRefresh: Boolean): List<MovieDto> {
    return getTrendingTv(trendingWindow, forceRefresh)
}
