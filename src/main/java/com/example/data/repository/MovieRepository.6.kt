/*
 * Loads TV details, season episodes and trending lists for the current base URL by pairing a cache
 * key with a fetcher and handing both to apiCache along with a time-to-live. Each call switches to
 * Dispatchers.IO and reads the base URL. When forceRefresh is set, it clears the HTTP cache
 * through WebsiteClient before the cache lookup, and forceRefresh is also passed on to apiCache.
 * Season and trending keys embed today's ISO date, so a new day produces a new key. Details and
 * episodes use two hours, trending lists thirty minutes.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.model.EpisodeDto
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// This file is an excerpt of MovieRepository. It holds the fetch functions for TV details,
// season episodes, and the India and Netflix trending lists, plus a TV search wrapper.
// Members used here but declared elsewhere in the class:
//   fun currentBaseUrl(): String
//   suspend fun searchTvPage(query: String, page: Int, forceRefresh: Boolean): PagedMediaResult
class MovieRepository(
    private val appContext: Context,
    private val apiCache: ApiResponseCache,
) {
    suspend fun getTvDetails(tvId: Int, forceRefresh: Boolean): MovieDetailsDto = withContext(Dispatchers.IO) {
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        // The key has no date part, so each show id has a single details key across days.
        val cacheKey = "tv_detail_$tvId"
        val fetcher = tvDetailsFetcher(tvId, baseUrl)
        apiCache.getOrFetch(baseUrl, cacheKey, twoHours, MovieDetailsDto::class.java, forceRefresh, fetcher = fetcher)
    }

    suspend fun getSeasonEpisodes(seriesId: Int, seasonNumber: Int, forceRefresh: Boolean = false): List<EpisodeDto> = withContext(Dispatchers.IO) {
        // The clock is read once, so the date in the key and the time given to the fetcher come
        // from the same instant, even near midnight.
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        // For series 5, season 2, on a day whose ISO date is D, the key is tv_season_5_s2_D.
        val cacheKey = "tv_season_${seriesId}_s${seasonNumber}_$todayKey"
        val fetcher = seasonEpisodesFetcher(baseUrl, seriesId, seasonNumber, nowMillis)
        apiCache.getOrFetchList(baseUrl, cacheKey, twoHours, EpisodeDto::class.java, forceRefresh, fetcher = fetcher)
    }

    /**
     * Returns only the first page's items; reaching later pages requires calling searchTvPage
     * directly.
     */
    suspend fun searchTv(query: String, forceRefresh: Boolean = false): List<MovieDto> = searchTvPage(query, page = 1, forceRefresh = forceRefresh).items

    suspend fun getIndiaTrendingMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        // The fetcher receives the same date string that is used in the cache key below.
        val fetcher = indiaMoviesFetcher(todayKey, nowMillis)
        apiCache.getOrFetchList(baseUrl, "india_movies_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    suspend fun getIndiaTrendingTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        val fetcher = indiaTvFetcher(todayKey, nowMillis)
        apiCache.getOrFetchList(baseUrl, "india_tv_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    suspend fun getNetflixTrendingMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        val fetcher = netflixMoviesFetcher(todayKey, nowMillis)
        apiCache.getOrFetchList(baseUrl, "netflix_movies_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    companion object {
        /**
         * 2 × 60 × 60 × 1000 = 7,200,000 milliseconds.
         */
        private const val twoHours = 2 * 60 * 60 * 1000L

        /**
         * 30 × 60 × 1000 = 1,800,000 milliseconds, used for the date-keyed trending lists.
         */
        private const val thirtyMinutes = 30 * 60 * 1000L
    }
}
