/*
 * Fetches movie and TV data from the website service, normalizes it, and saves summaries to the
 * local saved-movie table. Both persist helpers first reshape DTOs (media type, release dates,
 * seasons) and then write matching SavedMovieEntity rows with upsert calls, so getSavedMoviesFlow
 * reflects what was last processed. State shared across calls is the database DAOs, the api
 * response cache, and the in-memory episode map; clearAllCaches resets the caches but leaves saved
 * movies untouched.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.ApiResponseCache
import com.example.data.local.AppDatabase
import com.example.data.local.CacheStats
import com.example.data.local.SavedMovieEntity
import com.example.data.local.UserSessionManager
import com.example.data.local.UserSessionState
import com.example.data.model.EpisodeDto
import com.example.data.model.MediaFilter
import com.example.data.model.MediaSortOption
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.model.WebsitePingResponse
import com.example.data.remote.WebsiteApiService
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

class MovieRepository(context: Context) {

    /**
     * Holding the application context rather than the passed one keeps an Activity from being
     * retained by this long-lived repository.
     */
    private val appContext = context.applicationContext

    private val db = AppDatabase.getInstance(appContext)
    private val watchlistDao = db.watchlistDao()
    private val watchHistoryDao = db.watchHistoryDao()
    private val savedMovieDao = db.savedMovieDao()
    private val apiCache = ApiResponseCache.getInstance(appContext)


    val userSessionManager = UserSessionManager(appContext)
    val userSessionFlow: StateFlow<UserSessionState>
        get() = userSessionManager.sessionState

    // ── Website API ───────────────────────────────────────────────────────────

    private fun websiteApi(): WebsiteApiService = WebsiteClient.getService(appContext)
    /**
     * The service and base URL are looked up from WebsiteClient on every call instead of being
     * stored in fields.
     */
    private fun currentBaseUrl(): String = WebsiteClient.getBaseUrl(appContext)

    // Map MediaSortOption to the server's ?sort param
    private fun toWebsiteSortParam(sort: MediaSortOption): String = when (sort) {
        // The when is exhaustive over the enum, so a new MediaSortOption will not compile until it
        // is mapped here.
        MediaSortOption.POPULARITY -> "popularity"
        MediaSortOption.TOP_RATED  -> "rating"
        MediaSortOption.NEWEST     -> "latest"
        MediaSortOption.MOST_VOTED -> "votes"
    }

    /**
     * ConcurrentHashMap lets coroutines on different IO threads read and write it together; the
     * code shown only ever clears it, in clearAllCaches.
     */
    private val serverEpisodesCache = ConcurrentHashMap<String, Map<String, List<EpisodeDto>>>()

    // Broadcast TV genres that exclude a show from the OTT web series set
    private val broadcastTvGenreIds = setOf(
        10763,
        10764,
        10766,
        10767
    )

    // Server API version this app expects.
    private val requiredApiVersion: Int = 2

    /** Returns true if this TV show has no broadcast TV genre (shows without genre data count as OTT series). */
    private fun isOttWebSeries(movie: MovieDto): Boolean {
        // A null genre list becomes empty, so null and [] are both treated as OTT; a list
        // containing any broadcast id, such as one including 10766, returns false.
        val ids = movie.genreIds.orEmpty()
        if (ids.isEmpty()) return true   // no genre data → include
        return ids.none { it in broadcastTvGenreIds }
    }

    // ── Cache helpers ─────────────────────────────────────────────────────────

    private fun cacheKey(filter: MediaFilter): String {
        // Null fields become empty strings, so a filter with only genre 28 and NEWEST gives
        // "g=28_y=_c=_l=_r=_s=NEWEST"; the key uses the enum's name, so renaming a constant
        // changes every key.
        val g = filter.genreId ?: ""
        val y = filter.yearFilter?.id ?: ""
        val c = filter.countryCode ?: ""
        val l = filter.languageCode ?: ""
        val r = filter.minRating ?: ""
        val s = filter.sortOption.name
        return "g=${g}_y=${y}_c=${c}_l=${l}_r=${r}_s=${s}"
    }

    // ── Ping ──────────────────────────────────────────────────────────────────

    suspend fun testServerConnection(): WebsitePingResponse = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher, and any network exception from ping reaches the caller.
        websiteApi().ping()
    }

    // ── Cache management ──────────────────────────────────────────────────────

    fun getCacheStats(): CacheStats = apiCache.getStats()

    /**
     * Clears the in-memory episodes, the api response cache and the HTTP client cache in that
     * order, returning only after all three finish.
     */
    suspend fun clearAllCaches() {
        withContext(Dispatchers.IO) {
            serverEpisodesCache.clear()
            apiCache.clearAll()
            // Also clear the HTTP client's cache
            WebsiteClient.clearHttpCache(appContext)
        }
    }


    /**
     * Emits the rows that persistAndFormatMovies and persistAndFormatDetail write.
     */
    fun getSavedMoviesFlow(): Flow<List<SavedMovieEntity>> = savedMovieDao.getAllSavedMoviesFlow()

    // ── Persist helpers ───────────────────────────────────────────────────────

    private suspend fun persistAndFormatMovies(movies: List<MovieDto>, forceIsTv: Boolean? = null): List<MovieDto> {
        // One timestamp for the whole batch, so every row shares the same lastUpdated value and
        // upcoming cutoff.
        val now = System.currentTimeMillis()
        val formatted = movies.map { movie ->
            val typed = when (forceIsTv) {
                true  -> movie.copy(mediaType = "tv")
                false -> if (movie.mediaType == null) movie.copy(mediaType = "movie") else movie
                null  -> movie
            }
            typed.withFormattedReleaseDate()
        }
        // An empty input skips the database write and returns an empty list.
        if (formatted.isNotEmpty()) {
            val entities = formatted.map { mov ->
                val isTv = forceIsTv ?: mov.isTv
                SavedMovieEntity(
                    id = mov.id,
                    title = mov.displayTitle,
                    isTv = isTv,
                    releaseDate = mov.formattedReleaseDate,
                    isUpcoming = ReleaseDateUtils.isUpcomingFuture(mov.displayDate, now),
                    posterPath = mov.posterPath,
                    backdropPath = mov.backdropPath,
                    overview = mov.overview,
                    voteAverage = mov.voteAverage,
                    genreIds = mov.genreIds?.joinToString(",") ?: "",
                    lastUpdated = now
                )
            }
            savedMovieDao.upsertAll(entities)
        }
        return formatted
    }

    private suspend fun persistAndFormatDetail(detail: MovieDetailsDto, isTv: Boolean): MovieDetailsDto {
        val now = System.currentTimeMillis()
        // Computed from the unformatted displayDate, and stored only in the entity.
        val formattedReleaseDate = ReleaseDateUtils.formatToJanStyle(detail.displayDate)

        val processedSeasons = if (isTv) {
            detail.seasons
                ?.filter {
                    // Keeps a season only if its number is positive, its name has none of the
                    // listed words, it is not in the future, and it has an air date or episodes; a
                    // season 2 with a blank date and 0 episodes is dropped.
                    it.seasonNumber > 0 &&
                    !it.name.contains("special", ignoreCase = true) &&
                    !it.name.contains("extra", ignoreCase = true) &&
                    !it.name.contains("bonus", ignoreCase = true) &&
                    !it.name.contains("behind the scenes", ignoreCase = true) &&
                    !ReleaseDateUtils.isUpcomingFuture(it.airDate, now) &&
                    (!it.airDate.isNullOrBlank() || it.episodeCount > 0)
                }
                ?.map {
                    // Blank air dates become null instead of being passed to the formatter.
                    it.copy(airDate = it.airDate?.takeIf { d -> d.isNotBlank() }?.let { d -> ReleaseDateUtils.formatToJanStyle(d) })
                }
        } else {
            detail.seasons
        }

        // Similar titles get the same date formatting as list results but are not persisted.
        val processedSimilar = detail.similar?.copy(results = detail.similar.results.map { it.withFormattedReleaseDate() })

        // numberOfSeasons is recounted from the filtered list, so five seasons with one named
        // "Specials" gives 4; movies get null seasons and count.
        val finalDetail = detail.copy(
            releaseDate = detail.releaseDate?.takeIf { it.isNotBlank() }?.let { ReleaseDateUtils.formatToJanStyle(it) },
            firstAirDate = detail.firstAirDate?.takeIf { it.isNotBlank() }?.let { ReleaseDateUtils.formatToJanStyle(it) },
            numberOfSeasons = if (isTv) processedSeasons?.size ?: 0 else null,
            seasons = if (isTv) processedSeasons else null,
            similar = processedSimilar
        )

        // Genres are stored as comma-joined ids, for example "18,80", matching the list helper's
        // format.
        savedMovieDao.upsert(
            SavedMovieEntity(
                id = finalDetail.id,
                title = finalDetail.displayTitle,
                isTv = isTv,
                releaseDate = formattedReleaseDate,
                isUpcoming = ReleaseDateUtils.isUpcomingFuture(finalDetail.displayDate, now),
                posterPath = finalDetail.posterPath,
                backdropPath = finalDetail.backdropPath,
                overview = finalDetail.overview,
                voteAverage = finalDetail.voteAverage,
                genreIds = finalDetail.genres?.joinToString(",") { it.id.toString() } ?: "",
                lastUpdated = now
            )
        )
        return finalDetail
    }
}
