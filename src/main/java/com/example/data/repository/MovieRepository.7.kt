/*
 * Supplies the screens with media lists, genre lists, search pages and watchlist state, with all
 * blocking work run on Dispatchers.IO. Each list method reads the current base URL and, when
 * forced, clears the client's HTTP cache. It then hands apiCache a key, a TTL and a lambda that
 * calls the matching fetch helper. Search calls go straight to their fetch helpers without
 * apiCache. Watchlist calls delegate to watchlistDao, with each item addressed by a key built from
 * its id and a TV flag.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.local.WatchlistDao
import com.example.data.local.WatchlistEntity
import com.example.data.model.GenreDto
import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class MovieRepository(
    private val appContext: Context,
    private val watchlistDao: WatchlistDao,
    private val apiCache: ApiResponseCache
) {
    /**
     * 30 × 60,000 = 1,800,000 ms, i.e. 30 minutes; used by the three date-keyed list lookups.
     */
    private val tmdbCacheTtlMs = 30 * 60_000L
    /**
     * 12 × 60 × 60,000 = 43,200,000 ms, i.e. 12 hours. The genre keys carry no date, so this TTL
     * is the only bound on their age.
     */
    private val genreCacheTtlMs = 12 * 60 * 60_000L

    suspend fun getNetflixTrendingTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        // The time is read once and the date derived from it, so the cache key and the fetch share
        // one instant. Because the key ends with today's ISO date, a new day gives a new key, and
        // a list is never looked up under a previous day's key.
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val websiteUrl = currentBaseUrl()
        // The clear runs only when forced, and before the cache lookup, so the forced fetch starts
        // after the HTTP cache is emptied.
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            key = "netflix_tv_$today",
            ttlMs = tmdbCacheTtlMs,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { netflixTrendingTvFetch(today, now) }
    }

    suspend fun getPrimeTrendingAll(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        // The base URL is passed along with the key, so entries are tied to the site that was
        // current when they were stored.
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            key = "prime_all_$today",
            ttlMs = tmdbCacheTtlMs,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { primeTrendingAllFetch(today, now) }
    }

    suspend fun getCategoryShowcaseMedia(
        category: HomeCategoryItem,
        forceRefresh: Boolean = false
    ): List<MovieDto> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(now)
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // Adding category.id gives each category its own daily key; the fetch always asks for
        // "latest", so no other ordering is cached.
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            key = "category_${category.id}_$today",
            ttlMs = tmdbCacheTtlMs,
            clazz = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { categoryShowcaseMediaFetch(category, today, now, "latest") }
    }

    /**
     * There is no apiCache step here; forceRefresh goes to the fetch helper unchanged.
     */
    suspend fun searchMoviesPage(query: String, page: Int, forceRefresh: Boolean = false): PagedMediaResult =
        withContext(Dispatchers.IO) { searchMoviesPageFetch(query, page, forceRefresh) }

    suspend fun searchTvPage(query: String, page: Int, forceRefresh: Boolean = false): PagedMediaResult =
        withContext(Dispatchers.IO) { searchTvPageFetch(query, page, forceRefresh) }

    suspend fun getGenres(forceRefresh: Boolean = false): List<GenreDto> = withContext(Dispatchers.IO) {
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // The key has no date, so one entry serves every day until the TTL or a forced refresh
        // replaces it.
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            key = "genres_movie",
            ttlMs = genreCacheTtlMs,
            clazz = GenreDto::class.java,
            forceRefresh = forceRefresh
        ) { genresFetch() }
    }

    suspend fun getTvGenres(forceRefresh: Boolean = false): List<GenreDto> = withContext(Dispatchers.IO) {
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            key = "genres_tv",
            ttlMs = genreCacheTtlMs,
            clazz = GenreDto::class.java,
            forceRefresh = forceRefresh
        ) { tvGenresFetch() }
    }

    // Watchlist operations
    fun getWatchlist(): Flow<List<WatchlistEntity>> = watchlistDao.getAllWatchlist()

    /**
     * The key combines the id with isTv, so a movie and a series with the same id are looked up
     * separately; pass the same flag that was used when the item was stored.
     */
    fun isInWatchlistFlow(movieId: Int, isTv: Boolean = false): Flow<Boolean> =
        watchlistDao.isInWatchlistFlow(WatchlistEntity.createMediaKey(movieId, isTv))

    suspend fun isInWatchlist(movieId: Int, isTv: Boolean = false): Boolean = withContext(Dispatchers.IO) {
        watchlistDao.isInWatchlistByKey(WatchlistEntity.createMediaKey(movieId, isTv))
    }

    suspend fun toggleWatchlist(movie: MovieDto): Boolean = withContext(Dispatchers.IO) {
        toggleWatchlistMovie(movie)
    }

    /**
     * isTv defaults to movie.isTvSeries, but a caller can override it, which changes the key that
     * is toggled.
     */
    suspend fun toggleWatchlist(movie: MovieDetailsDto, isTv: Boolean = movie.isTvSeries): Boolean =
        withContext(Dispatchers.IO) {
            toggleWatchlistDetails(movie, isTv)
        }
}
