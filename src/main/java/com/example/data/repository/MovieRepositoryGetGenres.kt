/*
 * Fetches movie genres from the site API and returns an empty list when the call throws, the
 * response is not ok, or its apiVersion is below the repository's required version.
 */
package com.example.data.repository

import com.example.data.model.GenreDto

internal class MovieRepositoryGetGenres(private val repository: MovieRepository) {
    suspend operator fun invoke(): List<GenreDto> {
        val response = try {
            repository.websiteApi().getGenres(type = "movie")
        } catch (_: Exception) {
            null
        } ?: return emptyList()
        return try {
            if (!response.ok || response.apiVersion < repository.requiredApiVersion) return emptyList()
            response.genres
        } catch (_: Exception) {
            emptyList()
        }
    }
}
