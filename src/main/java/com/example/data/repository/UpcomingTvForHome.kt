/*
 * Returns upcoming TV for home by delegating to getUpcomingTv with forceRefresh.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.upcomingTvForHome(forceRefresh: Boolean): List<MovieDto> =
    getUpcomingTv(forceRefresh)
