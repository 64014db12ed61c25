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
import com.example.data.local.SavedMovieDao
import com.example.data.local.SavedMovieEntity
import com.example.data.local.UserSessionManager
import com.example.data.local.UserSessionState
import com.example.data.local.WatchHistoryDao
import com.example.data.local.WatchHistoryEntity
import com.example.data.local.WatchedEpisodeEntity
import com.example.data.local.WatchlistDao
import com.example.data.local.WatchlistEntity
import com.example.data.model.DismissSharedWatchlistRequestDto
import com.example.data.model.EpisodeDto
import com.example.data.model.GenreDto
import com.example.data.model.GuestSessionRequestDto
import com.example.data.model.HomeCategoryItem
import com.example.data.model.MediaFilter
import com.example.data.model.MediaSortOption
import com.example.data.model.MovieDetailsDto
import com.example.data.model.MovieDto
import com.example.data.model.PagedMediaResult
import com.example.data.model.ShareWatchlistItemPayload
import com.example.data.model.ShareWatchlistRequestDto
import com.example.data.model.ShareWatchlistResponseDto
import com.example.data.model.SharedWatchlistEntryDto
import com.example.data.model.UserAuthResponseDto
import com.example.data.model.UserLoginRequestDto
import com.example.data.model.UserRegisterRequestDto
import com.example.data.model.UserSessionRequestDto
import com.example.data.model.WebsitePingResponse
import com.example.data.remote.WebsiteApiService
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MovieRepository(context: Context) {

    /**
     * Holding the application context rather than the passed one keeps an Activity from being
     * retained by this long-lived repository.
     */
    internal val appContext = context.applicationContext

    internal val db = AppDatabase.getInstance(appContext)
    internal val watchlistDao = db.watchlistDao()
    internal val watchHistoryDao = db.watchHistoryDao()
    internal val savedMovieDao = db.savedMovieDao()
    internal val apiCache = ApiResponseCache.getInstance(appContext)


    val userSessionManager = UserSessionManager(appContext)
    val userSessionFlow: StateFlow<UserSessionState>
        get() = userSessionManager.sessionState

    // ── Website API ───────────────────────────────────────────────────────────

    internal fun websiteApi(): WebsiteApiService = WebsiteClient.getService(appContext)
    /**
     * The service and base URL are looked up from WebsiteClient on every call instead of being
     * stored in fields.
     */
    internal fun currentBaseUrl(): String = WebsiteClient.getBaseUrl(appContext)

    // Map MediaSortOption to the server's ?sort param
    internal fun toWebsiteSortParam(sort: MediaSortOption): String = when (sort) {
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
    // Pages already served this session, by category, filter and page; see getMoviesPage.
    internal val moviesMemoryCache = ConcurrentHashMap<String, PagedMediaResult>()
    internal val tvMemoryCache = ConcurrentHashMap<String, PagedMediaResult>()

    internal val serverEpisodesCache = ConcurrentHashMap<String, Map<String, List<EpisodeDto>>>()

    // Broadcast TV genres that exclude a show from the OTT web series set
    internal val broadcastTvGenreIds = setOf(
        10763,
        10764,
        10766,
        10767
    )

    // Server API version this app expects.
    internal val requiredApiVersion: Int = 2

    /** Returns true if this TV show has no broadcast TV genre (shows without genre data count as OTT series). */
    internal fun isOttWebSeries(movie: MovieDto): Boolean {
        // A null genre list becomes empty, so null and [] are both treated as OTT; a list
        // containing any broadcast id, such as one including 10766, returns false.
        val ids = movie.genreIds.orEmpty()
        if (ids.isEmpty()) return true   // no genre data → include
        return ids.none { it in broadcastTvGenreIds }
    }

    // ── Cache helpers ─────────────────────────────────────────────────────────

    internal fun cacheKey(filter: MediaFilter): String {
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
     * Clears the in-memory episodes and pages, the api response cache and the HTTP client cache in
     * that order, returning only after all of them finish.
     */
    suspend fun clearAllCaches() {
        withContext(Dispatchers.IO) {
            serverEpisodesCache.clear()
            moviesMemoryCache.clear()
            tvMemoryCache.clear()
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

    internal suspend fun persistAndFormatMovies(movies: List<MovieDto>, forceIsTv: Boolean? = null): List<MovieDto> {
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
                    genreIdsCsv = mov.genreIds?.joinToString(",") ?: "",
                    updatedAt = now
                )
            }
            savedMovieDao.upsertAll(entities)
        }
        return formatted
    }

    internal suspend fun persistAndFormatDetail(detail: MovieDetailsDto, isTv: Boolean): MovieDetailsDto {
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
                genreIdsCsv = finalDetail.genres?.joinToString(",") { it.id.toString() } ?: "",
                updatedAt = now
            )
        )
        return finalDetail
    }

    /*
     * Loads home-screen bundles through a keyed response cache, with keys tied to the current base URL
     * and today's date, and also writes formatted movie rows into the local saved-movie table. Each
     * fetch method goes through apiCache.getOrFetch, which builds the bundle from the website's home
     * or app-home response (or the parallel catalog fetch) only when needed, and then copies the result to a "latest" snapshot key. getCachedHomeBundleSnapshot reads
     * those dated and latest keys, stale or not, so a bundle can be shown at once while a fresh one
     * loads. The sort and persist helpers work on MovieDto lists.
     */
    /**
     * When forceIsTv is true, every item becomes "tv". When it is false, only a null mediaType is
     * filled with "movie". When it is null, items are left as they are. Every item then gets its
     * release date formatted.
     */
    internal fun formatMoviesInMemory(movies: List<MovieDto>, forceIsTv: Boolean? = null): List<MovieDto> {
        return movies.map { dto ->
            val resolved = when (forceIsTv) {
                true -> dto.copy(mediaType = "tv")
                false -> if (dto.mediaType == null) dto.copy(mediaType = "movie") else dto
                else -> dto
            }
            resolved.withFormattedReleaseDate()
        }
    }

    internal suspend fun persistAllFormattedMoviesOnce(lists: List<List<MovieDto>>) {
        val now = System.currentTimeMillis()
        val allFormatted = lists
            .flatten()
            .distinctBy { it.mediaKey }
            .map { dto ->
                SavedMovieEntity(
                    id = dto.id,
                    title = dto.displayTitle,
                    isTv = dto.isTv,
                    releaseDate = dto.formattedReleaseDate,
                    isUpcoming = ReleaseDateUtils.isUpcomingFuture(dto.displayDate, now),
                    posterPath = dto.posterPath,
                    backdropPath = dto.backdropPath,
                    overview = dto.overview,
                    voteAverage = dto.voteAverage,
                    genreIdsCsv = dto.genreIds?.joinToString(",").orEmpty(),
                    updatedAt = now
                )
            }
        if (allFormatted.isNotEmpty()) {
            savedMovieDao.upsertAll(allFormatted)
        }
    }

    internal fun sortByReleaseDateDesc(items: List<MovieDto>): List<MovieDto> {
        if (items.size <= 1) return items
        // Dates are parsed (the lists hold formatted mmm/dd/yyyy dates), newest first; undated
        // items come last, and ties go to the higher popularity. With equal dates and popularity
        // 80 versus 12, the 80 item leads.
        return items.sortedWith(ReleaseDatePopularityComparator(ReleaseDateDescComparator()))
    }

    internal fun sortUpcomingAsc(items: List<MovieDto>): List<MovieDto> {
        if (items.size <= 1) return items
        // Dates are parsed, earliest first; undated items sort after every dated one, and ties go
        // to the higher popularity.
        return items.sortedWith(UpcomingPopularityComparator(UpcomingReleaseDateComparator()))
    }

    internal fun scheduleBackgroundCacheSave(lists: List<List<MovieDto>>) {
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
            logicalKey = "fast_home_$today",
            ttlMs = ApiResponseCache.TTL_HOME_MS,
            type = AppHomeBundle::class.java,
            forceRefresh = forceRefresh,
            fetcher = { fetchFastHomeBundle(nowMillis) ?: fetchHomeViaParallelCatalog("day", nowMillis, forceRefresh) }
        )?.also { bundle ->
            apiCache.putSnapshot(base, "latest_fast_home", ttlMs = 24 * 60 * 60 * 1000L, type = AppHomeBundle::class.java, value = bundle)
        }
    }

    suspend fun fetchAppHomeBundle(trendingWindow: String = "day", forceRefresh: Boolean = false): AppHomeBundle? = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val today = ReleaseDateUtils.todayIsoDate(nowMillis)
        val base = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetch(
            baseUrl = base,
            logicalKey = "app_home_${trendingWindow}_$today",
            ttlMs = ApiResponseCache.TTL_HOME_MS,
            type = AppHomeBundle::class.java,
            forceRefresh = forceRefresh,
            fetcher = { buildAppHomeBundle(trendingWindow, nowMillis, forceRefresh) }
        )?.also { bundle ->
            if (trendingWindow == "day") {
                // Only the "day" window is copied to the latest key, because the snapshot reader
                // looks only at day keys.
                apiCache.putSnapshot(base, "latest_app_home_day", ttlMs = 24 * 60 * 60 * 1000L, type = AppHomeBundle::class.java, value = bundle)
            }
        }
    }


    /**
     * Starts every home-screen catalog request concurrently, awaits them in order and builds the
     * [AppHomeBundle]. Returns null when every section came back empty.
     */
    internal suspend fun fetchHomeViaParallelCatalog(
        trendingWindow: String,
        now: Long,
        forceRefresh: Boolean
    ): AppHomeBundle? = coroutineScope {
        // Every request is started before any await, so all thirteen run at once; inside
        // coroutineScope, a failure in one cancels the others and is rethrown from this function.
        val tMoviesDef = async { fetchTrendingMovies(trendingWindow, forceRefresh) }
        val tTvDef = async { fetchTrendingTv(trendingWindow, forceRefresh) }
        val iMoviesDef = async { fetchIndiaMovies(forceRefresh) }
        val iTvDef = async { fetchIndiaTv(forceRefresh) }
        val nMoviesDef = async { fetchNetflixTrendingMovies(forceRefresh) }
        val nTvDef = async { fetchNetflixTrendingTv(forceRefresh) }
        val primeDef = async { fetchPrimeTrendingAll(forceRefresh) }
        val popDef = async { fetchPopularMovies(forceRefresh) }
        val topDef = async { fetchTopRatedMovies(forceRefresh) }
        val nowDef = async { fetchNowPlayingMovies(forceRefresh) }
        val upMoviesDef = async { upcomingMoviesForHome(forceRefresh) }
        val upTvDef = async { upcomingTvForHome(forceRefresh) }
        val genresDef = async { fetchGenres(forceRefresh) }

        // Awaiting in a fixed order does not slow the fetch, because all requests are already
        // running, so the total wait is roughly that of the slowest request.
        val tMovies = tMoviesDef.await()
        val tTv = tTvDef.await()
        val iMovies = iMoviesDef.await()
        val iTv = iTvDef.await()
        val nMovies = nMoviesDef.await()
        val nTv = nTvDef.await()
        val prime = primeDef.await()
        val pop = popDef.await()
        val top = topDef.await()
        val nowPlaying = nowDef.await()
        val upMovies = upMoviesDef.await()
        val upTv = upTvDef.await()
        // Upcoming movies and shows merged into one list, one entry per media key.
        val upcoming = sortUpcomingAsc((upMovies + upTv).distinctBy { it.mediaKey })
        // The merge above keeps the first entry for each media key, so movies win over shows, and
        // sorts soonest release first.
        val genres = genresDef.await()

        // Genres are left out of this check, so non-empty genres with all eleven sections empty
        // still gives null.
        if (listOf(tMovies, tTv, iMovies, iTv, nMovies, nTv, prime, pop, top, nowPlaying, upcoming).any { it.isNotEmpty() }) {
            // Arguments are positional, and the eight emptyList() values fill sections this path
            // never fetches.
            AppHomeBundle(
                tMovies,
                tTv,
                iMovies,
                iTv,
                nMovies,
                nTv,
                prime,
                pop,
                top,
                nowPlaying,
                upcoming,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                genres
            )
        } else {
            null
        }
    }

    /*
     * Loads movie and TV listings for the UI, with caches in front of WebsiteClient network calls.
     * Paged discover results are looked up first in a per-key memory cache and then in apiCache, which
     * is keyed by the current base URL. Whatever result apiCache returns is then stored in the memory
     * cache. The curated movie lists skip the memory cache, use the current date in their keys, and
     * drop items released after today before apiCache stores them. All loading runs inside
     * withContext(Dispatchers.IO), so network and disk work leaves the caller's dispatcher.
     */
    /**
     * appContext is used only to clear WebsiteClient's HTTP cache on forced refreshes, and every
     * apiCache entry written here uses DEFAULT_TTL_MS as its freshness window.
     */


    suspend fun getMoviesPage(
        categoryIndex: Int,
        page: Int,
        filter: MediaFilter,
        forceRefresh: Boolean = false,
    ): PagedMediaResult = withContext(Dispatchers.IO) {
        // The key combines filter, category and page. The "movies_" prefix keeps these entries
        // apart from the "tv_" entries of getTvSeriesPage.
        val localCacheKey = "movies_${cacheKey(filter)}_${categoryIndex}_${page}"
        // A hit here returns before apiCache is consulted, unless a refresh is forced.
        if (!forceRefresh) moviesMemoryCache[localCacheKey]?.let {
            return@withContext it
        }
        val result = moviesPage(categoryIndex, forceRefresh, filter, page)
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
        // TV pages use the same key scheme with a "tv_" prefix.
        val localCacheKey = "tv_${cacheKey(filter)}_${categoryIndex}_${page}"
        if (!forceRefresh) tvMemoryCache[localCacheKey]?.let {
            return@withContext it
        }
        // The extension of the same name (FetchTvSeriesPage.kt) loads the page.
        val result = getTvSeriesPage(categoryIndex, forceRefresh, filter, page)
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
            TrendingMoviesLoad(this@MovieRepository, today, timeWindow, now)().mapNotNull { item ->
                val date = item.releaseDate.orEmpty().ifBlank { item.firstAirDate }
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
            fetchPopularMovies(now).mapNotNull { item ->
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
            TopRatedMoviesLoad(this@MovieRepository, now)().mapNotNull { item ->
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
            fetchNowPlayingMovies(now).mapNotNull { item ->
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
        // The upcoming list turns the cutoff of the other lists around: only items released
        // after today are kept.
        return@withContext apiCache.getOrFetchList(domain, "upcoming_movies_${today}", DEFAULT_TTL_MS, MovieDto::class.java, forceRefresh) {
            loadUpcomingMovies(now).mapNotNull { item ->
                val date = item.releaseDate ?: ""
                if (!ReleaseDateUtils.isReleasedOnOrBefore(date, today)) {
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


    /*
     * Serves movie details and several TV lists by running each request on the IO dispatcher and
     * handing a cache key, a time-to-live, a result class, a refresh flag and a loader lambda to
     * ApiResponseCache. Every public method follows the same order: read the current base URL, clear
     * the WebsiteClient HTTP cache when a refresh is forced, then call the cache helper. The only
     * state the methods share is the application context and the one ApiResponseCache built from it.
     */


    /**
     * The key depends only on the id, so movie 42 maps to "movie_detail_42" for as long as the
     * two-hour time-to-live allows.
     */
    suspend fun getMovieDetails(movieId: Int, forceRefresh: Boolean): MovieDetailsDto? = withContext(Dispatchers.IO) {
        val baseUrl = currentBaseUrl()
        // Clearing the HTTP cache runs after the base URL is read and before the cache call, and
        // forceRefresh is also passed on to getOrFetch.
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        apiCache.getOrFetch(
            baseUrl = baseUrl,
            logicalKey = "movie_detail_$movieId",
            // 2 hours
            ttlMs = 7_200_000L,
            type = MovieDetailsDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            movieDetailsWithTimeout(movieId)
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
        val baseUrl = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            baseUrl = baseUrl,
            logicalKey = "trending_tv_${timeWindow}_$todayIso",
            ttlMs = DEFAULT_TTL_MS,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            fetchTrendingTv(timeWindow, todayIso, nowMs)
        }
    }

    /**
     * Popular, top-rated, on-the-air and upcoming lists repeat the trending flow, using a fixed
     * prefix with todayIso and no time window.
     */
    suspend fun getPopularTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val baseUrl = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            baseUrl = baseUrl,
            logicalKey = "popular_tv_$todayIso",
            ttlMs = DEFAULT_TTL_MS,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            fetchPopularTv(todayIso, nowMs)
        }
    }

    suspend fun getTopRatedTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val baseUrl = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            baseUrl = baseUrl,
            logicalKey = "top_rated_tv_$todayIso",
            ttlMs = DEFAULT_TTL_MS,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            TopRatedTvLoad(this@MovieRepository, todayIso, nowMs)()
        }
    }

    suspend fun getOnTheAirTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val baseUrl = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            baseUrl = baseUrl,
            logicalKey = "on_the_air_tv_$todayIso",
            ttlMs = DEFAULT_TTL_MS,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            fetchOnTheAirTv(todayIso, nowMs)
        }
    }

    suspend fun getUpcomingTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMs = System.currentTimeMillis()
        val todayIso = ReleaseDateUtils.todayIsoDate(nowMs)
        val baseUrl = currentBaseUrl()

        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }

        apiCache.getOrFetchList(
            baseUrl = baseUrl,
            logicalKey = "upcoming_tv_$todayIso",
            ttlMs = DEFAULT_TTL_MS,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh,
        ) {
            // Only nowMs is passed to this loader, although the cache key still includes todayIso.
            loadUpcomingTv(nowMs)
        }
    }


    /*
     * Loads TV details, season episodes and trending lists for the current base URL by pairing a cache
     * key with a fetcher and handing both to apiCache along with a time-to-live. Each call switches to
     * Dispatchers.IO and reads the base URL. When forceRefresh is set, it clears the HTTP cache
     * through WebsiteClient before the cache lookup, and forceRefresh is also passed on to apiCache.
     * Season and trending keys embed today's ISO date, so a new day produces a new key. Details and
     * episodes use two hours, trending lists thirty minutes.
     */
    suspend fun getTvDetails(tvId: Int, forceRefresh: Boolean): MovieDetailsDto? = withContext(Dispatchers.IO) {
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        // The key has no date part, so each show id has a single details key across days.
        val cacheKey = "tv_detail_$tvId"
        val fetcher = suspend { fetchTvDetails(tvId, baseUrl) }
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
        val fetcher = suspend { SeasonEpisodesLoad(this@MovieRepository, baseUrl, seriesId, seasonNumber, nowMillis)() }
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
        val fetcher = suspend { MovieRepositoryIndiaTrendingMovies(this@MovieRepository, todayKey, nowMillis)() }
        apiCache.getOrFetchList(baseUrl, "india_movies_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    suspend fun getIndiaTrendingTv(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        val fetcher = suspend { MovieRepositoryIndiaTrendingTv(this@MovieRepository, todayKey, nowMillis)() }
        apiCache.getOrFetchList(baseUrl, "india_tv_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    suspend fun getNetflixTrendingMovies(forceRefresh: Boolean = false): List<MovieDto> = withContext(Dispatchers.IO) {
        val nowMillis = System.currentTimeMillis()
        val todayKey = ReleaseDateUtils.todayIsoDate(nowMillis)
        val baseUrl = currentBaseUrl()
        if (forceRefresh) {
            WebsiteClient.clearHttpCache(appContext)
        }
        val fetcher = suspend { fetchNetflixTrendingMovies(todayKey, nowMillis) }
        apiCache.getOrFetchList(baseUrl, "netflix_movies_$todayKey", thirtyMinutes, MovieDto::class.java, forceRefresh, fetcher = fetcher)
    }

    /*
     * Supplies the screens with media lists, genre lists, search pages and watchlist state, with all
     * blocking work run on Dispatchers.IO. Each list method reads the current base URL and, when
     * forced, clears the client's HTTP cache. It then hands apiCache a key, a TTL and a lambda that
     * calls the matching fetch helper. Search calls go straight to their fetch helpers without
     * apiCache. Watchlist calls delegate to watchlistDao, with each item addressed by a key built from
     * its id and a TV flag.
     */
    /**
     * 30 × 60,000 = 1,800,000 ms, i.e. 30 minutes; used by the three date-keyed list lookups.
     */
    internal val tmdbCacheTtlMs = 30 * 60_000L
    /**
     * 12 × 60 × 60,000 = 43,200,000 ms, i.e. 12 hours. The genre keys carry no date, so this TTL
     * is the only bound on their age.
     */
    internal val genreCacheTtlMs = ApiResponseCache.TTL_GENRES_MS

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
            logicalKey = "netflix_tv_$today",
            ttlMs = tmdbCacheTtlMs,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { fetchNetflixTrendingTv(today, now) }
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
            logicalKey = "prime_all_$today",
            ttlMs = tmdbCacheTtlMs,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { fetchPrimeTrendingAll(today, now) }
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
            logicalKey = "category_${category.id}_$today",
            ttlMs = tmdbCacheTtlMs,
            elementClass = MovieDto::class.java,
            forceRefresh = forceRefresh
        ) { MovieRepositoryCategoryShowcaseMedia(category, this@MovieRepository, today, now, "latest")() }
    }

    /**
     * There is no apiCache step here; forceRefresh goes to the fetch helper unchanged.
     */
    suspend fun searchMoviesPage(query: String, page: Int, forceRefresh: Boolean = false): PagedMediaResult =
        withContext(Dispatchers.IO) { SearchMoviesPageRequest(this@MovieRepository, query, page, forceRefresh).run() }

    suspend fun searchTvPage(query: String, page: Int, forceRefresh: Boolean = false): PagedMediaResult =
        withContext(Dispatchers.IO) { loadSearchTvPage(query, page, forceRefresh) }

    suspend fun getGenres(forceRefresh: Boolean = false): List<GenreDto> = withContext(Dispatchers.IO) {
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        // The key has no date, so one entry serves every day until the TTL or a forced refresh
        // replaces it.
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            logicalKey = "genres_movie",
            ttlMs = genreCacheTtlMs,
            elementClass = GenreDto::class.java,
            forceRefresh = forceRefresh
        ) { MovieRepositoryGetGenres(this@MovieRepository)() }
    }

    suspend fun getTvGenres(forceRefresh: Boolean = false): List<GenreDto> = withContext(Dispatchers.IO) {
        val websiteUrl = currentBaseUrl()
        if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
        apiCache.getOrFetchList(
            baseUrl = websiteUrl,
            logicalKey = "genres_tv",
            ttlMs = genreCacheTtlMs,
            elementClass = GenreDto::class.java,
            forceRefresh = forceRefresh
        ) { fetchTvGenres() }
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
            toggleWatchlistEntry(movie, isTv)
        }

    /*
     * MovieRepository connects watchlist and watch-history storage to callers. Suspend writes and
     * snapshot reads switch to Dispatchers.IO, while the history readers hand back the DAO Flows
     * unchanged so observers see later updates. recordWatchProgress reads any existing history for the
     * media id, works out total and watched seconds, and upserts the result. For a movie it also marks
     * the watchlist entry watched at 90%. For a TV episode it first writes the per-episode row and
     * then overwrites the series history row with that episode's figures.
     */
    /**
     * Removes item from watchlist.
     */
    suspend fun removeFromWatchlist(movieId: Int, isTv: Boolean): Unit = withContext(Dispatchers.IO) {
        // The key is built from both the id and isTv, so this deletes only the entry of that media
        // type; a movie and a series sharing an id are kept apart.
        watchlistDao.deleteByKey(WatchlistEntity.createMediaKey(movieId, isTv))
    }

    /**
     * Sets the watched status of a watchlist item explicitly.
     */
    suspend fun setWatchedStatus(movieId: Int, isWatched: Boolean, isTv: Boolean = false): Unit = withContext(Dispatchers.IO) {
        // Because isTv defaults to false, a call that omits it updates the movie entry, never a
        // series with the same id.
        watchlistDao.updateWatchedStatusByKey(WatchlistEntity.createMediaKey(movieId, isTv), isWatched)
    }

    // Watch History & Playback Progressions

    fun getAllWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getAllWatchHistory()
    fun getMovieWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getMovieWatchHistory()
    fun getSeriesWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getSeriesWatchHistory()
    fun getWatchHistoryForMedia(mediaId: Int): Flow<WatchHistoryEntity?> = watchHistoryDao.getWatchHistoryByIdFlow(mediaId)

    /**
     * Gives a one-time value instead of the updating Flow from getWatchHistoryForMedia, for
     * callers that need the current row once.
     */
    suspend fun getWatchHistorySnapshot(mediaId: Int): WatchHistoryEntity? = withContext(Dispatchers.IO) {
        watchHistoryDao.getWatchHistoryById(mediaId)
    }

    fun getWatchedEpisodesForSeries(seriesId: Int): Flow<List<WatchedEpisodeEntity>> = watchHistoryDao.getWatchedEpisodesForSeriesFlow(seriesId)

    /**
     * Updates the movie watch history, or the episode progress and the series watch history for TV.
     * Computes the watched percentage; a movie reaching >= 90% (or marked completed) is marked watched
     * in the watchlist, and an episode reaching >= 90% (or marked completed) is stored as completed.
     */
    suspend fun recordWatchProgress(
        movie: MovieDetailsDto,
        isTv: Boolean,
        seasonNumber: Int,
        episodeNumber: Int,
        episodeTitle: String?,
        addedWatchSeconds: Int,
        episodeRuntimeMinutes: Int? = null,
        markCompleted: Boolean = false,
        exactPositionSec: Int? = null,
        exactDurationSec: Int? = null
    ): Unit = withContext(Dispatchers.IO) {
        // One timestamp is taken up front so the episode row and the series row written in the TV
        // branch carry the same lastWatchedAt.
        val currentTime = System.currentTimeMillis()
        // History is looked up by id alone, so the row found may belong to the other media type;
        // the isTv checks below keep a series row's progress from leaking into a movie.
        val existing = watchHistoryDao.getWatchHistoryById(movie.id)

        if (!isTv) { // Handling Movies
            // Fallback runtime in seconds: a null runtime gives 120 min, or 7200 s; a runtime of
            // 10 min is raised to the 30 min floor, giving 1800 s.
            val defaultRuntime = (movie.runtime ?: 120).coerceAtLeast(30) * 60
            val currentWatched = if (existing != null && !existing.isTv) existing.watchedDurationSec else 0
            // Duration priority: an exact duration of at least 30 s, then a stored movie duration
            // of at least 30 s, then the default. An exactDurationSec of 20 is ignored. The result
            // is always at least 30, so the division below never divides by zero.
            val totalDuration = exactDurationSec?.takeIf { it >= 30 } ?: (if (existing != null && !existing.isTv && existing.totalDurationSec >= 30) existing.totalDurationSec else defaultRuntime)

            val newWatched = when {
                markCompleted -> totalDuration
                // A known non-negative position replaces accumulation, capped at the total; for
                // example, 8000 s against 7200 gives 7200. A negative position falls through to
                // adding addedWatchSeconds.
                exactPositionSec != null && exactPositionSec >= 0 -> exactPositionSec.coerceAtMost(totalDuration)
                else -> (currentWatched + addedWatchSeconds).coerceAtMost(totalDuration)
            }
            
            // The 0.02 floor keeps any recorded item visibly started; for example, 60 of 7200 s is
            // about 0.008, which is raised to 0.02.
            val percent = when {
                markCompleted -> 1.0f
                else -> (newWatched.toFloat() / totalDuration).coerceIn(0.02f, 1.0f)
            }

            watchHistoryDao.upsertWatchHistory(
                WatchHistoryEntity(
                    mediaId = movie.id,
                    title = movie.displayTitle,
                    isTv = false,
                    posterPath = movie.posterPath,
                    backdropPath = movie.backdropPath,
                    releaseDate = ReleaseDateUtils.formatToJanStyle(movie.displayDate),
                    voteAverage = movie.voteAverage,
                    lastSeasonNumber = 1,
                    lastEpisodeNumber = 1,
                    lastEpisodeTitle = null,
                    watchedDurationSec = newWatched,
                    totalDurationSec = totalDuration,
                    progressPercent = percent,
                    lastWatchedAt = currentTime
                )
            )

            // Mark the watchlist entry as watched once playback is completed or reaches 90%.
            if (markCompleted || percent >= 0.90f) {
                // This only ever sets the flag to true; dropping below 90% later never clears it.
                watchlistDao.updateWatchedStatusByKey(
                    WatchlistEntity.createMediaKey(movie.id, false),
                    true
                )
            }

        } else { // Handling TV Series Episodes
            // Episode fallback: 45 min, or 2700 s, when the runtime is unknown, with a 15 min (900
            // s) floor.
            val defaultEpRuntimeSec = (episodeRuntimeMinutes ?: 45).coerceAtLeast(15) * 60
            // Episode progress is keyed by series id, season and episode, so accumulation
            // continues from that episode's own row, not from the series row.
            val existingEpisode = watchHistoryDao.getWatchedEpisode(movie.id, seasonNumber, episodeNumber)
            
            val totalDuration = exactDurationSec?.takeIf { it >= 30 } ?: (if (existingEpisode != null && existingEpisode.totalDurationSec >= 30) existingEpisode.totalDurationSec else defaultEpRuntimeSec)
            val currentEpWatched = existingEpisode?.watchedDurationSec ?: 0
            
            val newEpWatched = when {
                markCompleted -> totalDuration
                exactPositionSec != null && exactPositionSec >= 0 -> exactPositionSec.coerceAtMost(totalDuration)
                else -> (currentEpWatched + addedWatchSeconds).coerceAtMost(totalDuration)
            }
            
            val epPercent = when {
                markCompleted -> 1.0f
                else -> (newEpWatched.toFloat() / totalDuration).coerceIn(0.02f, 1.0f)
            }
            
            // Example: 2430 of 2700 s is exactly 0.90, so the episode is stored as completed.
            val isCompleted = markCompleted || epPercent >= 0.90f

            // 1. Save episode progression
            watchHistoryDao.upsertWatchedEpisode(
                WatchedEpisodeEntity(
                    seriesId = movie.id,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    episodeTitle = episodeTitle ?: "Episode $episodeNumber",
                    watchedDurationSec = newEpWatched,
                    totalDurationSec = totalDuration,
                    progressPercent = epPercent,
                    isCompleted = isCompleted,
                    lastWatchedAt = currentTime
                )
            )

            // 2. Map overall Series progress history to active item context
            watchHistoryDao.upsertWatchHistory(
                WatchHistoryEntity(
                    mediaId = movie.id,
                    title = movie.displayTitle,
                    isTv = true,
                    posterPath = movie.posterPath,
                    backdropPath = movie.backdropPath,
                    releaseDate = ReleaseDateUtils.formatToJanStyle(movie.displayDate),
                    voteAverage = movie.voteAverage,
                    lastSeasonNumber = seasonNumber,
                    lastEpisodeNumber = episodeNumber,
                    lastEpisodeTitle = episodeTitle ?: "Episode $episodeNumber",
                    watchedDurationSec = newEpWatched,
                    totalDurationSec = totalDuration,
                    progressPercent = epPercent,
                    lastWatchedAt = currentTime
                )
            )
        }
    }


    /*
     * Wraps watch-history storage, account and guest authentication, and the stored user session
     * behind suspend functions that each switch to the IO dispatcher. Register, login and guest calls
     * follow one pattern: build a request (reusing a guest token where there is one), call the web
     * API, then save the returned user and token only when the response passes four checks. The raw
     * response is returned either way, so callers can read its error fields. Startup refresh checks
     * the stored token and returns whether the session is kept.
     */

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
            body = UserRegisterRequestDto(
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
            body = UserLoginRequestDto(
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
            body = GuestSessionRequestDto(
                authToken = guestToken,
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
                body = UserSessionRequestDto(authToken = currentSession.authToken)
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


    /*
     * Sends and receives shared watchlist items through the website API, running each call on the IO
     * dispatcher. Every method first reads a session snapshot from userSessionManager and returns
     * early when the user is signed out; otherwise it sends the snapshot's authToken. A response
     * flagged expired marks the stored session expired. Fetch and dismiss results count only when the
     * server's apiVersion reaches requiredApiVersion.
     */
    /**
     * requiredApiVersion is the minimum apiVersion a fetch or dismiss response must report; anything
     * lower is treated as a failure even when ok is true.
     */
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
            body = ShareWatchlistRequestDto(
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
            val response = websiteApi().getSharedWatchlist(token = session.authToken)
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
                body = DismissSharedWatchlistRequestDto(authToken = session.authToken, shareId = shareId)
            )
            // True only when both ok and a sufficient apiVersion hold; being signed out or any
            // exception yields false.
            response.ok && response.apiVersion >= requiredApiVersion
        } catch (_: Exception) {
            false
        }
    }

    suspend fun saveSharedItemToMyWatchlist(item: SharedWatchlistEntryDto): Boolean = withContext(Dispatchers.IO) {
        return@withContext saveSharedToWatchlist(item)
    }


    companion object {
        // Cached lists stay fresh for 30 minutes.
        private const val DEFAULT_TTL_MS = 1_800_000L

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
