/*
 * Fetches one movie's details from the website API; a failed response, outdated API version,
 * missing item or any exception yields null.
 */
package com.example.data.repository

import com.example.data.model.MovieDetailsDto

internal suspend fun MovieRepository.remoteDetail(movieId: Int): MovieDetailsDto? =
    try {
        val response = websiteApi().getDetail(id = movieId, type = "movie", lite = 1)
        if (!response.ok || response.apiVersion < requiredApiVersion) {
            null
        } else {
            response.item?.toMovieDetailsDto(false)
        }
    } catch (e: Exception) {
        null
    }
