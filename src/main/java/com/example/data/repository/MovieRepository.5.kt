/*
 * Serves movie details and several TV lists by running each request on the IO dispatcher and
 * handing a cache key, a time-to-live, a result class, a refresh flag and a loader lambda to
 * ApiResponseCache. Every public method follows the same order: read the current base URL, clear
 * the WebsiteClient HTTP cache when a refresh is forced, then call the cache helper. The only
 * state the methods share is the application context and the one ApiResponseCache built from it.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MovieRepository(
    context: Context,
) {

    /**
     * The application context is kept rather than the passed one, so holding this repository never
     * keeps an Activity or other short-lived context alive.
     */
    private val appContext = context.applicationContext
    private val apiCache = ApiResponseCache(appContext)

    /**
     * The key depends only on the id, so movie 42 maps to "movie_detail_42" for as long as the
     * two-hour time-to-live allows.
     */
    suspend fun getMovieDetails(movieId: Int, forceRefresh: Boolean): MovieDetailsDto = withContext(Dispatchers.IO) {
        val apiBase = currentBaseUrl()
        // Clearing the HTTP cache runs after the base URL is read and before the cache call, and
        // forceRefresh is also passed on to getOrFetch.
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        apiCache.getOrFetch(
            apiBase = apiBase,
            cacheKey = "movie_detail_$movieId",
            // 2 hours
            ttlMs = 7_200_000L,
            clazz = MovieDetailsDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            loadMovieDetails(movieId)
        }
    }

    /**
     * With the default window "day", the key is "trending_tv_day_" plus todayIso, so a new
     * todayIso string gives a new key even before thirty minutes pass.
     */
    suspend fun getTrendingTv(timeWindow: String = "day", forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        // One timestamp is taken so that todayIso and the loader both work from the same instant.
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val apiBase = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            apiBase = apiBase,
            cacheKey = "trending_tv_${timeWindow}_$todayIso",
            // 30 minutes
            ttlMs = 1_800_000L,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            loadTrendingTv(timeWindow, todayIso, nowMs)
        }
    }

    /**
     * Popular, top-rated, on-the-air and upcoming lists repeat the trending flow, using a fixed
     * prefix with todayIso and no time window.
     */
    suspend fun getPopularTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val apiBase = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            apiBase = apiBase,
            cacheKey = "popular_tv_$todayIso",
            // 30 minutes
            ttlMs = 1_800_000L,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            loadPopularTv(todayIso, nowMs)
        }
    }

    suspend fun getTopRatedTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val apiBase = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            apiBase = apiBase,
            cacheKey = "top_rated_tv_$todayIso",
            // 30 minutes
            ttlMs = 1_800_000L,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            loadTopRatedTv(todayIso, nowMs)
        }
    }

    suspend fun getOnTheAirTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val apiBase = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            apiBase = apiBase,
            cacheKey = "on_the_air_tv_$todayIso",
            // 30 minutes
            ttlMs = 1_800_000L,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            loadOnTheAirTv(todayIso, nowMs)
        }
    }

    suspend fun getUpcomingTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val apiBase = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            apiBase = apiBase,
            cacheKey = "upcoming_tv_$todayIso",
            // 30 minutes
            ttlMs = 1_800_000L,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            // Only nowMs is passed to this loader, although the cache key still includes todayIso.
            loadUpcomingTv(nowMs)
        }
    }

}
