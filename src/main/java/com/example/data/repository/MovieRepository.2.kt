/*
 * Loads home-screen bundles through a keyed response cache, with keys tied to the current base URL
 * and today's date, and also writes formatted movie rows into the local saved-movie table. Each
 * fetch method goes through apiCache.getOrFetch, which runs the parallel catalog fetch only when
 * needed, and then copies the result to a "latest" snapshot key. getCachedHomeBundleSnapshot reads
 * those dated and latest keys, stale or not, so a bundle can be shown at once while a fresh one
 * loads. The sort and persist helpers work on MovieDto lists.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.local.SavedMovieDao
import com.example.data.local.SavedMovieEntity
import com.example.data.model.MovieDto
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieRepository(
    private val appContext: Context,
    private val savedMovieDao: SavedMovieDao,
    private val apiCache: ApiResponseCache
) {
    /**
     * When forceIsTv is true, every item becomes "tv". When it is false, only a null mediaType is
     * filled with "movie". When it is null, items are left as they are. Every item then gets its
     * release date formatted.
     */
    private fun formatMoviesInMemory(movies: List<MovieDto>, forceIsTv: Boolean? = null): List<MovieDto> {
        return movies.map { dto ->
            val resolved = when (forceIsTv) {
                true -> dto.copy(mediaType = "tv")
                false -> if (dto.mediaType == null) dto.copy(mediaType = "movie") else dto
                else -> dto
            }
            resolved.withFormattedReleaseDate()
        }
    }

    private suspend fun persistAllFormattedMoviesOnce(lists: List<List<MovieDto>>) {
        val now = System.currentTimeMillis()
        val allFormatted = lists
            .flatten()
            .distinctBy { it.mediaKey }
            .map { dto ->
                SavedMovieEntity(
                    movieId = dto.id,
                    title = dto.displayTitle,
                    isTv = dto.isTv,
                    releaseDate = dto.formattedReleaseDate,
                    isUpcomingFuture = ReleaseDateUtils.isUpcomingFuture(dto.displayDate, now),
                    posterPath = dto.posterPath,
                    backdropPath = dto.backdropPath,
                    overview = dto.overview,
                    voteAverage = dto.voteAverage,
                    genreIdsCsv = dto.genreIds?.joinToString(",").orEmpty(),
                    cachedAt = now
                )
            }
        if (allFormatted.isNotEmpty()) {
            savedMovieDao.upsertAll(allFormatted)
        }
    }

    private fun sortByReleaseDateDesc(items: List<MovieDto>): List<MovieDto> {
        if (items.size <= 1) return items
        // Items with a date come first, then dates are compared as strings, newest first, and ties
        // go to the higher popularity. With equal dates and popularity 80 versus 12, the 80 item
        // leads.
        return items.sortedWith(
            compareByDescending<MovieDto> { it.displayDate.isNotBlank() }
                .thenByDescending { it.displayDate }
                .thenByDescending { it.popularity }
        )
    }

    private fun sortUpcomingAsc(items: List<MovieDto>): List<MovieDto> {
        if (items.size <= 1) return items
        // A blank date becomes a far-future sentinel, so undated items sort after every dated one
        // instead of before them.
        return items.sortedWith(
            compareBy<MovieDto> { it.displayDate.ifBlank { "9999-12-31" } }
                .thenByDescending { it.popularity }
        )
    }

    private fun scheduleBackgroundCacheSave(lists: List<List<MovieDto>>) {
        // Each list is copied so that later changes to the caller's lists can't alter what the
        // background write saves.
        val snapshot = lists.map { it.toList() }
        // This scope has no parent job, so the save keeps running after the caller returns or is
        // cancelled.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                persistAllFormattedMoviesOnce(snapshot)
            } catch (e: Exception) {
                // Saving is best-effort; failures are ignored.
            }
        }
    }

    /**
     * Keys are tried in order: today's full bundle, the latest full day bundle, today's fast
     * bundle, then the latest fast bundle. If none exist, the result is null.
     */
    suspend fun getCachedHomeBundleSnapshot(): AppHomeBundle? = withContext(Dispatchers.IO) {
        val base = currentBaseUrl()
        val today = ReleaseDateUtils.todayIsoDate(System.currentTimeMillis())
        apiCache.getCachedSnapshot(base, "app_home_day_$today", AppHomeBundle::class.java, allowStale = true)
            ?: apiCache.getCachedSnapshot(base, "latest_app_home_day", AppHomeBundle::class.java, allowStale = true)
            ?: apiCache.getCachedSnapshot(base, "fast_home_$today", AppHomeBundle::class.java, allowStale = true)
            ?: apiCache.getCachedSnapshot(base, "latest_fast_home", AppHomeBundle::class.java, allowStale = true)
    }

    suspend fun fetchFastWebsiteHomeBundle(forceRefresh: Boolean = false): AppHomeBundle? = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(nowMillis)
        val base = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // The cached value counts as fresh for 30 minutes (1,800,000 ms). A result is also kept
        // under latest_fast_home for 24 hours as the snapshot fallback.
        apiCache.getOrFetch(
            baseUrl = base,
            key = "fast_home_$today",
            freshMs = 30 * 60 * 1000L,
            type = AppHomeBundle::class.java,
            forceRefresh = forceRefresh,
            fetcher = { fetchHomeViaParallelCatalog("day", nowMillis) }
        )?.also { bundle ->
            apiCache.putSnapshot(base, "latest_fast_home", staleValidMs = 24 * 60 * 60 * 1000L, type = AppHomeBundle::class.java, value = bundle)
        }
    }

    suspend fun fetchAppHomeBundle(trendingWindow: String = "day", forceRefresh: Boolean = false): AppHomeBundle? = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(nowMillis)
        val base = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetch(
            baseUrl = base,
            key = "app_home_${trendingWindow}_$today",
            freshMs = 30 * 60 * 1000L,
            type = AppHomeBundle::class.java,
            forceRefresh = forceRefresh,
            fetcher = { fetchHomeViaParallelCatalog(trendingWindow, nowMillis, forceRefresh) }
        )?.also { bundle ->
            if (trendingWindow == "day") {
                // Only the "day" window is copied to the latest key, because the snapshot reader
                // looks only at day keys.
                apiCache.putSnapshot(base, "latest_app_home_day", staleValidMs = 24 * 60 * 60 * 1000L, type = AppHomeBundle::class.java, value = bundle)
            }
        }
    }
}
