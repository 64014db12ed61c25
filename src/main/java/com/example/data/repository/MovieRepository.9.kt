/*
 * Wraps watch-history storage, account and guest authentication, and the stored user session
 * behind suspend functions that each switch to the IO dispatcher. Register, login and guest calls
 * follow one pattern: build a request (reusing a guest token where there is one), call the web
 * API, then save the returned user and token only when the response passes four checks. The raw
 * response is returned either way, so callers can read its error fields. Startup refresh checks
 * the stored token and returns whether the session is kept.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.WatchHistoryDao
import com.example.data.model.EpisodeDto
import com.example.data.model.GuestSessionRequestDto
import com.example.data.model.MovieDetailsDto
import com.example.data.model.UserAuthResponseDto
import com.example.data.model.UserLoginRequestDto
import com.example.data.model.UserRegisterRequestDto
import com.example.data.model.UserSessionRequestDto
import com.example.data.remote.WebsiteApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MovieRepository(
    context: Context
) {

    /**
     * Switches to IO so it can be called from the main thread, then passes the arguments on by
     * name.
     */
    suspend fun toggleEpisodeCompleted(
        series: MovieDetailsDto,
        seasonNumber: Int,
        episode: EpisodeDto
    ): Unit = withContext(Dispatchers.IO) {
        toggleEpisodeCompletedOnIo(
            episode = episode,
            series = series,
            seasonNumber = seasonNumber
        )
    }

    /**
     * Both deletions use the same id, so the series' history entry and its watched-episode marks
     * are removed together.
     */
    suspend fun removeFromWatchHistory(mediaId: Int): Unit = withContext(Dispatchers.IO) {
        watchHistoryDao.deleteWatchHistoryById(mediaId)
        watchHistoryDao.deleteWatchedEpisodesForSeries(mediaId)
    }

    suspend fun clearAllWatchHistory(): Unit = withContext(Dispatchers.IO) {
        watchHistoryDao.clearAllWatchHistory()
        watchHistoryDao.clearAllWatchedEpisodes()
    }

    suspend fun registerUser(
        displayName: String,
        email: String,
        password: String
    ): UserAuthResponseDto = withContext(Dispatchers.IO) {
        val currentSession = userSessionManager.currentSnapshot()
        // A token is sent only when the current session is a guest with a non-blank token; a
        // signed-in account session yields null here.
        val guestToken = currentSession.authToken.takeIf { currentSession.isGuest && it.isNotBlank() }
        val response = websiteApi().registerUser(
            request = UserRegisterRequestDto(
                displayName = displayName.trim(),
                email = email.trim(),
                password = password,
                guestAuthToken = guestToken
            )
        )
        // Saving needs all four checks to pass; for example, ok true with a blank authToken leaves
        // the stored session unchanged, and the response is still returned.
        if (response.ok && response.apiVersion >= requiredApiVersion && response.user != null && !response.authToken.isNullOrBlank()) {
            userSessionManager.saveSession(response.user, response.authToken)
        }
        response
    }

    suspend fun loginUser(
        identifier: String,
        password: String
    ): UserAuthResponseDto = withContext(Dispatchers.IO) {
        val response = websiteApi().loginUser(
            request = UserLoginRequestDto(
                identifier = identifier.trim(),
                password = password
            )
        )
        if (response.ok && response.apiVersion >= requiredApiVersion && response.user != null && !response.authToken.isNullOrBlank()) {
            userSessionManager.saveSession(response.user, response.authToken)
        }
        response
    }

    suspend fun continueAsGuest(displayName: String? = null): UserAuthResponseDto = withContext(Dispatchers.IO) {
        val currentSession = userSessionManager.currentSnapshot()
        val guestToken = currentSession.authToken.takeIf { currentSession.isGuest && it.isNotBlank() }
        val response = websiteApi().createOrRefreshGuestSession(
            request = GuestSessionRequestDto(
                guestAuthToken = guestToken,
                displayName = displayName?.trim()?.takeIf { it.isNotEmpty() }
            )
        )
        if (response.ok && response.apiVersion >= requiredApiVersion && response.user != null && !response.authToken.isNullOrBlank()) {
            userSessionManager.saveSession(response.user, response.authToken)
        }
        response
    }

    suspend fun refreshUserSessionOnStartup(): Boolean = withContext(Dispatchers.IO) {
        // The local guest-expiry check runs first, and when it returns true the result is false
        // without any network call.
        if (userSessionManager.evaluateLocalGuestExpiration()) return@withContext false
        val currentSession = userSessionManager.currentSnapshot()
        // A session that is not signed in has no token worth checking, so it returns false.
        if (!currentSession.isSignedIn) return@withContext false
        try {
            val response = websiteApi().checkUserSession(
                request = UserSessionRequestDto(authToken = currentSession.authToken)
            )
            if (response.ok && response.apiVersion >= requiredApiVersion && response.user != null) {
                // Keeps the existing token and stores only the refreshed user.
                userSessionManager.saveSession(response.user, currentSession.authToken)
                true
            } else if (response.expired) {
                userSessionManager.markExpired(
                    response.error ?: "Your Filmo Guest ID expired after 10 days of inactivity."
                )
                false
            } else {
                true
            }
        } catch (_: Exception) {
            // A failed check keeps the local session
            true
        }
    }

    fun signOutUser() {
        // Only the local session is cleared; the server is not called.
        userSessionManager.clearSession()
    }

}
