/*
 * Requests one TV item with its episodes and maps it to a detail DTO. A not-ok response, an older
 * API version, a missing item or any exception gives null.
 */
package com.example.data.repository

import com.example.data.model.MovieDetailsDto

/** Remote TV detail; the episode map is cached per base URL and id. Null on failure. */
internal suspend fun MovieRepository.fetchTvDetailRemote(tvId: Int, baseUrl: String): MovieDetailsDto? {
    return try {
        val service = websiteApi()
        val resp = service.getDetail(id = tvId, type = "tv")
        val item = resp.item
        if (resp.ok && resp.apiVersion >= requiredApiVersion && item != null) {
            val epMap = item.episodesBySeason
            if (!epMap.isNullOrEmpty()) {
                // The key joins base URL and id with '#', so id 42 gives "<baseUrl>#42". A null or
                // empty map leaves any earlier entry in place.
                serverEpisodesCache["$baseUrl#$tvId"] = epMap
            }
            item.toMovieDetailsDto(isTvHint = true)
        } else null
    } catch (e: Exception) { null }
}
