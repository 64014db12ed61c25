/*
 * Asks the backend for one season's episodes and turns every unusable outcome, whether a thrown
 * exception or a bad reply, into null, so callers need only one fallback check.
 */
package com.example.data.repository

import com.example.data.model.EpisodeDto

//Fetch episodes for specific season from backend. Returns null if server is down or has no useful data.
internal class RemoteEpisodesFetch(
    private val repository: MovieRepository,
    private val seriesId: Int,
    private val seasonNumber: Int
) {
    /**
     * Fetch episodes for specific season from backend. Returns null if server is down or has no useful data.
     */
    suspend operator fun invoke(): List<EpisodeDto>? = try {
        val response = repository.websiteApi().getSeason(id = seriesId, season = seasonNumber)
        // A reply that is not ok, reports an API version below the repository's required one, or
        // carries no episodes counts as unusable.
        if (!response.ok || response.apiVersion < repository.requiredApiVersion || response.episodes.isEmpty()) {
            null
        } else {
            response.episodes
        }
    } catch (e: Exception) {
        null
    }
}
