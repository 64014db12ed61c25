/*
 * Loads movie and TV listings for the UI, with caches in front of WebsiteClient network calls.
 * Paged discover results are looked up first in a per-key memory cache and then in apiCache, which
 * is keyed by the current base URL. Whatever result apiCache returns is then stored in the memory
 * cache. The curated movie lists skip the memory cache, use the current date in their keys, and
 * drop items released after today before apiCache stores them. All loading runs inside
 * withContext(Dispatchers.IO), so network and disk work leaves the caller's dispatcher.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto
import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * appContext is used only to clear WebsiteClient's HTTP cache on forced refreshes, and every
 * apiCache entry written here uses DEFAULT_TTL_MS as its freshness window.
 */
class MovieRepository(
    private val appContext: Context,
    private val apiCache: ApiResponseCache,
) {

    companion object {
        // Cached lists stay fresh for 30 minutes.
        private const val DEFAULT_TTL_MS = 1_800_000L
    }

    suspend fun getMoviesPage(
        categoryIndex: Int,
        page: Int,
        filter: MediaFilter,
        forceRefresh: Boolean = false,
    ): PagedMediaResult = withContext(Dispatchers.IO) {
        // The key combines filter, category and page, so filter id 5, category 2 and page 3 give
        // "movies_5_2_3". The "movies_" prefix keeps these entries apart from the "tv_" entries
        // that go through the same getOrFetchMovies store.
        val localCacheKey = "movies_${filter.id}_${categoryIndex}_${page}"
        // A hit here returns before the base URL is read or apiCache is consulted.
        moviesMemoryCache[localCacheKey]?.let {
            return@withContext it
        }
        val domain = currentBaseUrl()
        // This stays null unless apiCache reports a hit through onCacheHit, in which case it
        // records which cache served the data.
        var cacheHitSource: DataSource? = null
        val data = apiCache.getOrFetchMovies(domain, localCacheKey, DEFAULT_TTL_MS, forceRefresh, onCacheHit = { source -> cacheHitSource = source }) {
            WebsiteClient.discoverMoviesPage(
                categoryId = categoryIndex,
                page = page,
                lang = "en",
                filter = filter,
            )
        }
        // A null source means apiCache reported no cache hit, so the result is labelled NETWORK.
        val result = PagedMediaResult(data, cacheHitSource ?: DataSource.NETWORK)
        // The result is stored whatever its source, so the next call with the same key returns
        // from memory.
        moviesMemoryCache[localCacheKey] = result
        result
    }

    suspend fun getTvSeriesPage(
        categoryIndex: Int,
        page: Int,
        filter: MediaFilter,
        forceRefresh: Boolean = false,
    ): PagedMediaResult = withContext(Dispatchers.IO) {
        // TV pages use the same key scheme with a "tv_" prefix, so filter id 5, category 2 and
        // page 3 give "tv_5_2_3".
        val localCacheKey = "tv_${filter.id}_${categoryIndex}_${page}"
        tvMemoryCache[localCacheKey]?.let {
            return@withContext it
        }
        val domain = currentBaseUrl()
        var cacheHitSource: DataSource? = null
        val data = apiCache.getOrFetchMovies(domain, localCacheKey, DEFAULT_TTL_MS, forceRefresh, onCacheHit = { source -> cacheHitSource = source }) {
            WebsiteClient.discoverTvPage(
                categoryId = categoryIndex,
                page = page,
                lang = "en",
                filter = filter,
            )
        }
        val result = PagedMediaResult(data, cacheHitSource ?: DataSource.NETWORK)
        tvMemoryCache[localCacheKey] = result
        result
    }

    suspend fun getTrendingMovies(timeWindow: String = "day", forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // The date goes into the cache key, so a list cached yesterday is not reused today even
        // within its TTL. It also serves as the release cutoff below.
        val today = ReleaseDateUtils.todayIsoDate(now)
        val domain = currentBaseUrl()
        // Clearing the HTTP layer as well keeps a forced refresh from being answered by a cached
        // HTTP response.
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        return@withContext apiCache.getOrFetchList(domain, "trending_movies_${timeWindow}_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            // Trending items may carry only firstAirDate, so a blank releaseDate falls back to it
            // before the cutoff check. Items dated after today are dropped.
            WebsiteClient.getTrendingMoviesSync(timeWindow, "en").mapNotNull { item ->
                val date = item.releaseDate.ifBlank { item.firstAirDate }
                if (ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
                    item
                } else null
            }
        }
    }

    suspend fun getPopularMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val domain = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // Filtering runs inside the fetch lambda, so the stored list is already trimmed and a
        // cache hit returns it without a second date check.
        return@withContext apiCache.getOrFetchList(domain, "popular_movies_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            WebsiteClient.getPopularMoviesSync("en").mapNotNull { item ->
                val date = item.releaseDate ?: ""
                if (ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
                    item
                } else null
            }
        }
    }

    suspend fun getTopRatedMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val domain = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // Top-rated results go through the same date-keyed caching and on-or-before-today filter
        // as the popular list.
        return@withContext apiCache.getOrFetchList(domain, "top_rated_movies_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            WebsiteClient.getTopRatedMoviesSync("en").mapNotNull { item ->
                val date = item.releaseDate ?: ""
                if (ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
                    item
                } else null
            }
        }
    }

    suspend fun getNowPlayingMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val domain = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // Now-playing results are cut at today as well, so entries with later release dates never
        // reach the cache.
        return@withContext apiCache.getOrFetchList(domain, "now_playing_movies_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            WebsiteClient.getNowPlayingMoviesSync("en").mapNotNull { item ->
                val date = item.releaseDate ?: ""
                if (ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
                    item
                } else null
            }
        }
    }

    suspend fun getUpcomingMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val domain = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // The upcoming list applies the same on-or-before-today cutoff as the other lists, so only
        // items whose release date check passes for today are kept.
        return@withContext apiCache.getOrFetchList(domain, "upcoming_movies_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            WebsiteClient.getUpcomingMoviesSync("en").mapNotNull { item ->
                val date = item.releaseDate ?: ""
                if (ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
                    item
                } else null
            }
        }
    }

    // Returns only the first page of search results.
    suspend fun searchMovies(query: String, forceRefresh: Boolean = false): List<MovieDto> {
        // forceRefresh is passed straight through to searchMoviesPage.
        return searchMoviesPage(query, page = 1, forceRefresh = forceRefresh).items
    }

}
