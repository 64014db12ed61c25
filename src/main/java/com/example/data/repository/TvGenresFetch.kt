/*
 * Loads TV genres and drops those whose id is in broadcastTvGenreIds. An exception, a not-ok
 * response or an older API version gives an empty list.
 */
package com.example.data.repository

import com.example.data.model.GenreDto

/** Web-series genre chips, without the broadcast TV genres. */
internal suspend fun MovieRepository.fetchTvGenres(): List<GenreDto> {
    return try {
        val service = websiteApi()
        val resp = service.getGenres(type = "tv")
        if (resp.ok && resp.apiVersion >= requiredApiVersion) {
            resp.genres.filter { it.id !in broadcastTvGenreIds }
        } else emptyList()
    } catch (e: Exception) { emptyList() }
}
