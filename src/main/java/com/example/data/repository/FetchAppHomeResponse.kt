/*
 * Fetches the app home data through the repository's website API and returns null on any failure,
 * setting a shared flag only when the server answers with a failed or outdated response.
 */
package com.example.data.repository

import com.example.data.model.WebsiteAppHomeResponse
import java.util.concurrent.atomic.AtomicBoolean

internal class FetchAppHomeResponse(
    private val repository: MovieRepository,
    private val trendingWindow: String,
    private val serverRejectedApi: AtomicBoolean,
) {
    suspend fun run(): WebsiteAppHomeResponse? {
        return try {
            val response = repository.websiteApi().getAppHome(trendingWindow = trendingWindow)
            // A failed or too old API response marks the server as rejected.
            if (!response.ok || response.apiVersion < repository.requiredApiVersion) {
                // The flag is shared, so the caller sees the rejection after run returns.
                serverRejectedApi.set(true)
                return null
            }
            response
        } catch (_: Exception) {
            null
        }
    }
}
