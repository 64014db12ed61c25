/*
 * Wraps fetchTvDetailRemote in a 16000 ms timeout.
 */
package com.example.data.repository

import com.example.data.model.MovieDetailsDto
import kotlinx.coroutines.withTimeoutOrNull

/** Remote TV detail (16 s timeout), persisted and formatted; null on timeout or failure. */
internal suspend fun MovieRepository.fetchTvDetails(tvId: Int, baseUrl: String): MovieDetailsDto? {
    val detail = withTimeoutOrNull(16000) {
        fetchTvDetailRemote(tvId, baseUrl)
    } ?: return null
    return persistAndFormatDetail(detail, isTv = true)
}
