/*
 * Sends and receives shared watchlist items through the website API, running each call on the IO
 * dispatcher. Every method first reads a session snapshot from userSessionManager and returns
 * early when the user is signed out; otherwise it sends the snapshot's authToken. A response
 * flagged expired marks the stored session expired. Fetch and dismiss results count only when the
 * server's apiVersion reaches requiredApiVersion.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.UserSessionManager
import com.example.data.local.WatchlistEntity
import com.example.data.model.DismissSharedWatchlistRequestDto
import com.example.data.model.ShareWatchlistItemPayload
import com.example.data.model.ShareWatchlistRequestDto
import com.example.data.model.ShareWatchlistResponseDto
import com.example.data.model.SharedWatchlistEntryDto
import com.example.data.remote.WebsiteApiService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * requiredApiVersion is the minimum apiVersion a fetch or dismiss response must report; anything
 * lower is treated as a failure even when ok is true.
 */
class MovieRepository(
    context: Context,
    internal val requiredApiVersion: Int,
    val userSessionManager: UserSessionManager = UserSessionManager(context)
) {
    suspend fun shareWatchlistItems(
        targetUserId: String,
        items: List<WatchlistEntity>,
        note: String?
    ): ShareWatchlistResponseDto = withContext(Dispatchers.IO) {
        // A signed-out caller gets an ok=false response and no request is sent.
        val session = userSessionManager.currentSnapshot()
        if (!session.isSignedIn) {
            return@withContext ShareWatchlistResponseDto(ok = false, error = "Please sign in or activate a Filmo ID first.")
        }

        val payload = items.map { item ->
            ShareWatchlistItemPayload(
                mediaId = item.movieId,
                mediaType = if (item.isTv) "tv" else "movie",
                title = item.title,
                posterPath = item.posterPath,
                backdropPath = item.backdropPath,
                releaseDate = item.releaseDate,
                voteAverage = item.voteAverage,
                overview = item.overview
            )
        }

        val response = websiteApi().shareWatchlist(
            request = ShareWatchlistRequestDto(
                authToken = session.authToken,
                targetUserId = targetUserId.trim().uppercase(Locale.US),
                note = note?.trim()?.ifEmpty { null },
                items = payload
            )
        )
        // The response is still returned unchanged after marking the session expired, so callers
        // see the expired flag too.
        if (response.expired) {
            userSessionManager.markExpired(response.error ?: "Session expired.")
        }
        response
    }

    suspend fun fetchSharedWatchlist(): Result<List<SharedWatchlistEntryDto>> = withContext(Dispatchers.IO) {
        val session = userSessionManager.currentSnapshot()
        if (!session.isSignedIn) {
            // Being signed out yields an empty list, not a failure.
            return@withContext Result.success(emptyList())
        }
        try {
            val response = websiteApi().getSharedWatchlist(authToken = session.authToken)
            // Expiry is checked before ok, so an expired response both marks the session and
            // returns a failure.
            if (response.expired) {
                userSessionManager.markExpired(response.error ?: "Session expired.")
                return@withContext Result.failure(IllegalStateException(response.error ?: "Session expired"))
            }
            if (!response.ok || response.apiVersion < requiredApiVersion) {
                return@withContext Result.failure(IllegalStateException(response.error ?: "Unable to fetch shared watchlist"))
            }
            // When the server returns a user, it is saved with the same token, refreshing the
            // stored session.
            response.user?.let {
                userSessionManager.saveSession(it, session.authToken)
            }
            Result.success(response.items)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun dismissSharedWatchlistItem(shareId: Long): Boolean = withContext(Dispatchers.IO) {
        val session = userSessionManager.currentSnapshot()
        if (!session.isSignedIn) return@withContext false
        return@withContext try {
            val response = websiteApi().dismissSharedWatchlist(
                DismissSharedWatchlistRequestDto(authToken = session.authToken, id = shareId)
            )
            // True only when both ok and a sufficient apiVersion hold; being signed out or any
            // exception yields false.
            response.ok && response.apiVersion >= requiredApiVersion
        } catch (_: Exception) {
            false
        }
    }

    suspend fun saveSharedItemToMyWatchlist(item: SharedWatchlistEntryDto): Boolean = withContext(Dispatchers.IO) {
        return@withContext saveSharedToWebsite(item)
    }

}
