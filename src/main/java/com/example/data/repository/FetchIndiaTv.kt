/*
 * Forwards forceRefresh straight to getIndiaTrendingTv, adding no handling of its own.
 */
package com.example.data.repository

import com.example.data.model.MovieDto

suspend fun MovieRepository.fetchIndiaTv(forceRefresh: Boolean) : List<MovieDto> = getIndiaTrendingTv(forceRefresh)
