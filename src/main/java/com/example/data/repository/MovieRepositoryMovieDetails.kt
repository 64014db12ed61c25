/*
 * Fetches movie details within sixteen seconds, persisting and formatting any result; otherwise
 * null.
 */
package com.example.data.repository

import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun MovieRepository.movieDetailsWithTimeout(movieId: Int) =
    withTimeoutOrNull(16_000L) {
        remoteDetail(movieId)
    }?.let { persistAndFormatDetail(it, false) }
