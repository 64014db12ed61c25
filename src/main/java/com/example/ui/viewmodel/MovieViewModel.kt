/*
 * Acts as the single state holder behind the app's screens: home, movies, series, search, detail,
 * watchlist, watch history, server and update settings, account session and shared watchlist. Each
 * area keeps a private MutableStateFlow and exposes it read-only. Derived lists come from
 * repository flows that are either combined with local filter and sort flows or switched by the id
 * of the item open in the detail screen. Construction runs the property initializers first, then
 * the init block starts the home load, search debounce, session refresh and an optional delayed
 * update check.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.example.BuildConfig
import com.example.data.local.CacheStats
import com.example.data.local.UserSessionState
import com.example.data.local.WatchHistoryEntity
import com.example.data.local.WatchedEpisodeEntity
import com.example.data.local.WatchlistEntity
import com.example.data.model.EpisodeDto
import com.example.data.model.HomeCategoryCatalog
import com.example.data.model.HomeCategoryItem
import com.example.data.model.MediaFilter
import com.example.data.model.MovieDto
import com.example.data.model.SharedWatchlistEntryDto
import com.example.data.model.VideoDto
import com.example.data.remote.WebsiteClient
import com.example.data.repository.AppHomeBundle
import com.example.data.repository.MovieRepository
import com.example.update.ApkInstallCompatibility
import com.example.update.AppUpdateManager
import com.example.update.AppUpdateManifest
import com.example.update.AppUpdatePhase
import com.example.update.AppUpdateUiState
import com.example.update.UpdateCheckResult
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

@OptIn(ExperimentalCoroutinesApi::class)
class MovieViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = MovieRepository(application)
    private val prefs = application.getSharedPreferences("cinehub_app_prefs", Context.MODE_PRIVATE)

    // Theme
    private val _themeMode = MutableStateFlow(
        when (prefs.getString("theme_mode", "DARK")) {
            "LIGHT" -> ThemeMode.LIGHT
            "SYSTEM" -> ThemeMode.SYSTEM
            else -> ThemeMode.DARK
        }
    )
    /**
     * Any stored value other than "LIGHT" or "SYSTEM" maps to DARK. That covers a missing key,
     * which defaults to "DARK", and any differently cased text such as "light".
     */
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()

    // Home UI state observables
    internal val _homeState = MutableStateFlow(HomeUiState())
    val homeState: StateFlow<HomeUiState> = _homeState.asStateFlow()

    // Background jobs
    private var homeLoadJob: Job? = null
    /**
     * The job fields start as null and hold the handles of the background loads for each screen.
     */
    private var homeCategoryJob: Job? = null
    // Limits concurrent category shelf loads to two.
    private val categoryShelfSemaphore = Semaphore(2)
    private var moviesLoadJob: Job? = null
    private var seriesLoadJob: Job? = null
    private var searchJob: Job? = null
    private var detailLoadJob: Job? = null

    // Movies screen state
    private val _moviesState = MutableStateFlow(MoviesUiState())
    val moviesState: StateFlow<MoviesUiState> = _moviesState.asStateFlow()

    // Series screen state
    private val _seriesState = MutableStateFlow(SeriesUiState())
    val seriesState: StateFlow<SeriesUiState> = _seriesState.asStateFlow()

    // Search screen state
    internal val _searchState = MutableStateFlow(SearchUiState())
    val searchState: StateFlow<SearchUiState> = _searchState.asStateFlow()

    private val searchQueryFlow = MutableStateFlow("")
    
    // Detail screen states
    private val _detailState = MutableStateFlow(DetailUiState())
    val detailState: StateFlow<DetailUiState> = _detailState.asStateFlow()

    private val _seasonEpisodesState = MutableStateFlow(SeasonEpisodesUiState())
    val seasonEpisodesState: StateFlow<SeasonEpisodesUiState> = _seasonEpisodesState.asStateFlow()

    // Local watchlist
    private val _watchlistFilter = MutableStateFlow(WatchlistFilter.ALL)
    val watchlistFilter: StateFlow<WatchlistFilter> = _watchlistFilter.asStateFlow()

    private val _watchlistSort = MutableStateFlow(WatchlistSort.DATE_ADDED)
    val watchlistSort: StateFlow<WatchlistSort> = _watchlistSort.asStateFlow()

    /**
     * Recomputes whenever the watchlist, the filter or the sort emits. WhileSubscribed(5000) keeps
     * the upstream collected for five seconds after the last collector leaves, so a quick
     * resubscription such as a configuration change does not restart it. Before the first combined
     * value arrives, collectors see an empty list.
     */
    val watchlistItems: StateFlow<List<WatchlistEntity>> = combine(
        repository.getWatchlist(),
        _watchlistFilter,
        _watchlistSort,
        transform = WatchlistItemsCombiner()::combine
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Calls repository.getWatchlist() again rather than sharing the flow above, so each of these
     * StateFlows runs its own upstream collection while subscribed.
     */
    val watchlistMediaKeys: StateFlow<Set<String>> = repository.getWatchlist().map { list -> list.map { it.mediaKey }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * The result is typed by Int id, unlike the String keys above. Both sets start empty until the
     * watchlist flow emits.
     */
    val watchlistMovieIds: StateFlow<Set<Int>> = repository.getWatchlist().map { list -> list.map { it.movieId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    // Reactive watch history properties
    val continueWatchingAll: StateFlow<List<WatchHistoryEntity>> = repository.getAllWatchHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val continueWatchingMovies: StateFlow<List<WatchHistoryEntity>> = repository.getMovieWatchHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val continueWatchingSeries: StateFlow<List<WatchHistoryEntity>> = repository.getSeriesWatchHistory()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both history maps read repository.getAllWatchHistory() independently. This one is keyed by
     * Int, the next by String.
     */
    val watchHistoryMap: StateFlow<Map<Int, WatchHistoryEntity>> = repository.getAllWatchHistory().watchHistoryByMediaId()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    val watchHistoryMediaMap: StateFlow<Map<String, WatchHistoryEntity>> =
        repository.getAllWatchHistory().watchHistoryByKey()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Watch history for the item open in the detail screen
    private val _activeDetailMediaId = MutableStateFlow<Int?>(null)
    /**
     * Whenever the active id changes, transformLatest cancels collection for the previous id. The
     * combine emits only after both the movie and the series lookups have produced a value. The
     * movie record wins whenever it is non-null, so an id with both kinds of entry yields the
     * movie one.
     */
    val currentDetailWatchHistory: StateFlow<WatchHistoryEntity?> = _activeDetailMediaId
        .transformLatest { id ->
            if (id != null) {
                combine(
                    repository.getWatchHistoryForMedia(id),
                    repository.getWatchHistoryForMedia(id)
                ) { movie, series -> movie ?: series }
                    .collectLatest { emit(it) }
            } else {
                // With no active item the state is reset to null, so the previous item's history
                // does not linger.
                emit(null)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    /**
     * Follows the same id switching as above. Episodes are keyed by a pair of ints, and the map
     * resets to empty when no item is active.
     */
    val currentSeriesWatchedEpisodes: StateFlow<Map<Pair<Int, Int>, WatchedEpisodeEntity>> = _activeDetailMediaId
        .transformLatest { id ->
            if (id != null) {
                WatchedEpisodesFlow(repository.getWatchedEpisodesForSeries(id)).collectLatest { emit(it) }
            } else {
                emit(emptyMap())
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    // Server settings
    private val _serverBaseUrl = MutableStateFlow(WebsiteClient.getBaseUrl(application))
    /**
     * The initial value is read from WebsiteClient once, when the view model is constructed.
     */
    val serverBaseUrl: StateFlow<String> = _serverBaseUrl.asStateFlow()

    /**
     * Null means no server test status has been set yet.
     */
    private val _serverTestStatus = MutableStateFlow<String?>(null)
    val serverTestStatus: StateFlow<String?> = _serverTestStatus.asStateFlow()

    // Auto-update manager and states
    val updateManager = AppUpdateManager(application)

    private val _updateUiState = MutableStateFlow(AppUpdateUiState())
    val updateUiState: StateFlow<AppUpdateUiState> = _updateUiState.asStateFlow()

    /**
     * These three settings are copied from updateManager once at construction. Afterwards each
     * flow changes only when this class writes to it.
     */
    private val _updateServerUrl = MutableStateFlow(updateManager.getUpdateBaseUrl())
    val updateServerUrl: StateFlow<String> = _updateServerUrl.asStateFlow()

    private val _autoCheckUpdates = MutableStateFlow(updateManager.isAutoCheckEnabled())
    val autoCheckUpdates: StateFlow<Boolean> = _autoCheckUpdates.asStateFlow()

    private val _autoDownloadUpdates = MutableStateFlow(updateManager.isAutoDownloadEnabled())
    val autoDownloadUpdates: StateFlow<Boolean> = _autoDownloadUpdates.asStateFlow()

    /**
     * Holds a snapshot taken at construction and does not follow later cache changes on its own.
     */
    private val _cacheStats = MutableStateFlow(repository.getCacheStats())
    val cacheStats: StateFlow<CacheStats> = _cacheStats.asStateFlow()

    // Account session, sign-in and shared watchlist states
    val userSession: StateFlow<UserSessionState> = repository.userSessionFlow

    private val _authUiState = MutableStateFlow(AuthUiState())
    val authUiState: StateFlow<AuthUiState> = _authUiState.asStateFlow()

    private val _sharedWatchlistState = MutableStateFlow(SharedWatchlistUiState())
    val sharedWatchlistState: StateFlow<SharedWatchlistUiState> = _sharedWatchlistState.asStateFlow()

    // Update check and download state
    private var updateCheckJob: Job? = null
    private var updateDownloadJob: Job? = null
    /**
     * Null means no update version has been dismissed in this view model's lifetime.
     */
    private var dismissedUpdateVersionCode: Int? = null


    /**
     * Kotlin runs property initializers and init blocks in textual order. Every state flow used
     * here, _autoCheckUpdates included, is declared above, so moving this block higher would make
     * it read uninitialized properties.
     */
    init {
        loadHomeData()
        setupSearchDebounce()
        viewModelScope.launch {
            // Refresh the stored session; load the shared watchlist when it is still active.
            if (repository.refreshUserSessionOnStartup()) {
                // Only runs when the session refresh returns true. Passes silent = true.
                loadSharedWatchlist(silent = true)
            }
        }

        // Check for updates shortly after startup when auto-check is on
        if (_autoCheckUpdates.value) {
            viewModelScope.launch {
                // The 1500 ms wait runs inside viewModelScope, so clearing the view model before
                // it ends cancels the check.
                delay(1500)
                // Uses the silent path, like the shared watchlist load above.
                checkForAppUpdates(silent = true)
            }
        }
    }

    /*
     * Holds the home screen's state in one StateFlow of HomeUiState, changed only through atomic
     * update calls so that concurrent coroutines merge their changes instead of overwriting each
     * other. Category selection and category shelves share the categoryShelfItems map: background
     * shelf fetches fill it, and a selection reuses a non-empty entry before fetching. Loading and
     * loaded id sets keep a shelf from being fetched twice at once, while the selection fetch is a
     * single job that each new selection cancels. The theme choice is stored in shared preferences;
     * watchlist filter and sort live only in memory.
     */
    fun setThemeMode(mode: ThemeMode) {
        // The flow changes first, and apply() writes the preference asynchronously, so this call
        // does not block.
        _themeMode.value = mode
        prefs.edit().putString("theme_mode", mode.name).apply()
    }

    fun setWatchlistFilter(filter: WatchlistFilter) { _watchlistFilter.value = filter }

    fun setWatchlistSort(sort: WatchlistSort) { _watchlistSort.value = sort }

    /**
     * The index is recorded at once so the UI shows the choice while the window loads in a
     * coroutine; each call starts its own load.
     */
    fun setTrendingWindowIndex(index: Int) {
        _homeState.update { it.copy(trendingWindowIndex = index) }
        viewModelScope.launch {
            val (movies, tv) = loadTrendingWindow(this, if (index == 1) "week" else "day")
            _homeState.update { it.copy(trendingMovies = movies, trendingTv = tv) }
        }
    }

    fun setHomeTab(tab: String) {
        _homeState.update { it.copy(activeHomeTab = tab) }
    }

    // Selecting a home category:
    // - null or the already selected category: clears the selection.
    // - items already in memory: shows them without a fetch.
    // - otherwise: shows a loading state and fetches the category's items in the background.
    fun selectHomeCategory(category: HomeCategoryItem?) {
        // Cancelling first keeps an earlier, slower fetch from writing its result over a newer
        // selection or over a cleared one.
        homeCategoryJob?.cancel()
        // Choosing the selected id again acts as a toggle and clears it.
        if (category == null || _homeState.value.selectedCategory?.id == category.id) {
            _homeState.update {
                it.copy(selectedCategory = null, selectedCategoryItems = emptyList(), isLoadingSelectedCategory = false)
            }
            return
        }
        val cached = _homeState.value.categoryShelfItems[category.id]
        // An empty cached list, such as one left by a failed shelf fetch, counts as a miss, so the
        // category is fetched again.
        if (!cached.isNullOrEmpty()) {
            _homeState.update {
                it.copy(selectedCategory = category, selectedCategoryItems = cached, isLoadingSelectedCategory = false)
            }
            return
        }
        _homeState.update { it.copy(selectedCategory = category, isLoadingSelectedCategory = true) }
        homeCategoryJob = viewModelScope.launch {
            try {
                // This call does not take a categoryShelfSemaphore permit, so a selection is
                // fetched at once even while four shelf fetches hold permits.
                val items = repository.getCategoryShowcaseMedia(category)
                // The result also fills the shelf cache and marks the shelf loaded, so
                // ensureCategoryShelfLoaded skips it later.
                _homeState.update {
                    it.copy(
                        selectedCategoryItems = items,
                        categoryShelfItems = it.categoryShelfItems + (category.id to items),
                        loadedCategoryShelfIds = it.loadedCategoryShelfIds + category.id,
                        isLoadingSelectedCategory = false
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation out of the generic handler below, which would
                // otherwise clear selectedCategoryItems for the newer selection.
                throw e
            } catch (e: Exception) {
                _homeState.update { it.copy(selectedCategoryItems = emptyList(), isLoadingSelectedCategory = false) }
            }
        }
    }

    // Loads a category shelf unless it is already loaded or loading; with forceReload only a shelf
    // that is currently loading is skipped. Fetches share categoryShelfSemaphore.
    fun ensureCategoryShelfLoaded(category: HomeCategoryItem, forceReload: Boolean = false) {
        val state = _homeState.value
        // For example, a shelf that is loaded but not loading is skipped normally but fetched
        // again when forceReload is true.
        val alreadyHandled = if (forceReload) {
            category.id in state.loadingCategoryShelfIds
        } else {
            category.id in state.loadedCategoryShelfIds || category.id in state.loadingCategoryShelfIds
        }
        if (alreadyHandled) return
        // The id is marked before launching, so a second call made right after sees it as loading
        // and returns.
        _homeState.update { it.copy(loadingCategoryShelfIds = it.loadingCategoryShelfIds + category.id) }
        viewModelScope.launch {
            try {
                // If five shelves are requested together, four fetch at once and the fifth
                // suspends until a permit is released.
                val items = categoryShelfSemaphore.withPermit {
                    repository.getCategoryShowcaseMedia(category, forceRefresh = forceReload)
                }
                _homeState.update {
                    it.copy(
                        categoryShelfItems = it.categoryShelfItems + (category.id to items),
                        loadingCategoryShelfIds = it.loadingCategoryShelfIds - category.id,
                        loadedCategoryShelfIds = it.loadedCategoryShelfIds + category.id
                    )
                }
                refreshCacheStats()
            } catch (e: CancellationException) {
                // On cancellation the id only leaves the loading set and is not marked loaded, so
                // a later call retries the shelf.
                _homeState.update { it.copy(loadingCategoryShelfIds = it.loadingCategoryShelfIds - category.id) }
                throw e
            } catch (e: Exception) {
                // A failed fetch leaves the shelf marked loaded with no items.
                _homeState.update {
                    it.copy(
                        categoryShelfItems = it.categoryShelfItems + (category.id to emptyList()),
                        loadingCategoryShelfIds = it.loadingCategoryShelfIds - category.id,
                        loadedCategoryShelfIds = it.loadedCategoryShelfIds + category.id
                    )
                }
            }
        }
    }

    /*
     * Holds the home screen state for a movie and series browser in one MutableStateFlow and merges
     * loaded data into it. Home loads run in viewModelScope, and a new request cancels the one still
     * running. Each arriving AppHomeBundle goes through applyHomeBundleToState, which keeps earlier
     * lists wherever the bundle brings none and fills the category shelves through
     * seedCategoryShelvesFromBundle. selectGenre toggles the chosen genre and either passes the
     * matching catalog category to selectHomeCategory or clears the genre results. Movie and series
     * loads start on demand, guarded by their job fields.
     */
    fun selectGenre(genreId: Int?) {
        // Tapping the selected genre again deselects it: with 28 selected, selectGenre(28) gives
        // null, while selectGenre(35) gives 35.
        val next = if (_homeState.value.selectedGenreId == genreId) null else genreId
        _homeState.update { state ->
            state.copy(
                selectedGenreId = next,
            )
        }
        // This also runs when next is null and may then match a category with a null id, but the
        // when below ignores match in that case.
        val match = HomeCategoryCatalog.allCategories.find { it.movieGenreId == next || it.tvGenreId == next }
        when {
            next != null && match != null -> selectHomeCategory(match)
            // A non-null genre with no catalog match falls through both branches and only changes
            // selectedGenreId.
            next == null -> selectHomeCategory(null)
        }
    }

    private fun seedCategoryShelvesFromBundle(
        bundle: AppHomeBundle,
        existingShelves: Map<String, List<MovieDto>>,
        existingLoaded: Set<String>,
    ): Pair<Map<String, List<MovieDto>>, Set<String>> {
        // Works on copies, so the maps and sets held in the current state are never mutated.
        val shelf = existingShelves.toMutableMap()
        val loaded = existingLoaded.toMutableSet()

        // A shelf that is already loaded and non-empty is kept as it is.
        fun seedIfNonEmpty(id: String, list: List<MovieDto>) {
            if (list.isEmpty()) return
            // A shelf marked loaded but still empty is refilled, and an empty list from the bundle
            // never overwrites anything.
            if (id in loaded && shelf[id].orEmpty().isNotEmpty()) return
            shelf[id] = list
            loaded.add(id)
        }

        seedIfNonEmpty("now_playing", bundle.nowPlayingMovies)
        seedIfNonEmpty("action", bundle.actionSpotlight)
        seedIfNonEmpty("comedy", bundle.comedySpotlight)
        seedIfNonEmpty("crime", bundle.crimeSpotlight)
        seedIfNonEmpty("scifi", bundle.scifiSpotlight)
        seedIfNonEmpty("horror", bundle.horrorSpotlight)
        seedIfNonEmpty("anime", bundle.animeSpotlight)
        seedIfNonEmpty("romance", bundle.romanceSpotlight)
        seedIfNonEmpty("documentary", bundle.documentarySpotlight)
        seedIfNonEmpty("critics_choice", bundle.topRatedMovies)

        // distinctBy keeps the first occurrence, so when a key appears in both lists the entry
        // from indiaMovies wins.
        val indianLanguageMixed = (bundle.indiaMovies + bundle.indiaTv).distinctBy { it.mediaKey }
        // Items in any language other than hi, ta or te are left out of both Indian shelves.
        val bollywoodSeed = indianLanguageMixed.filter { it.originalLanguage.equals("hi", ignoreCase = true) }
        val southSeed = indianLanguageMixed.filter {
            it.originalLanguage.equals("ta", ignoreCase = true) || it.originalLanguage.equals("te", ignoreCase = true)
        }
        seedIfNonEmpty("bollywood", bollywoodSeed)
        seedIfNonEmpty("south_indian", southSeed)

        // Only series from primeAll are kept, and netflixTv entries win over duplicate keys.
        val ottOriginalsSeed = (bundle.netflixTv + bundle.primeAll.filter { it.isTv }).distinctBy { it.mediaKey }
        seedIfNonEmpty("ott_originals", ottOriginalsSeed)

        return shelf to loaded
    }

    internal fun applyHomeBundleToState(bundle: AppHomeBundle, isFinal: Boolean) {
        // Each list falls back to the current one when the bundle's is empty, so a partial or
        // failed bundle never blanks a shelf that earlier data filled.
        _homeState.update { current ->
            val trendingMovies = bundle.trendingMovies.ifEmpty { current.trendingMovies }
            val trendingTv = bundle.trendingTv.ifEmpty { current.trendingTv }
            val indiaMovies = bundle.indiaMovies.ifEmpty { current.indiaTrendingMovies }
            val indiaTv = bundle.indiaTv.ifEmpty { current.indiaTrendingTv }
            val netflixMovies = bundle.netflixMovies.ifEmpty { current.netflixTrendingMovies }
            val netflixTv = bundle.netflixTv.ifEmpty { current.netflixTrendingTv }
            val primeAll = bundle.primeAll.ifEmpty { current.primeTrendingAll }
            val popularMovies = bundle.popularMovies.ifEmpty { current.popularMovies }
            val topRatedMovies = bundle.topRatedMovies.ifEmpty { current.topRatedMovies }
            val nowPlayingMovies = bundle.nowPlayingMovies.ifEmpty { current.nowPlayingMovies }
            val upcomingReleases = bundle.upcomingReleases.ifEmpty { current.upcomingReleases }
            val actionSpotlight = bundle.actionSpotlight.ifEmpty { current.actionSpotlight }
            val comedySpotlight = bundle.comedySpotlight.ifEmpty { current.comedySpotlight }
            val crimeThrillerSpotlight = bundle.crimeSpotlight.ifEmpty { current.crimeThrillerSpotlight }
            val scifiFantasySpotlight = bundle.scifiSpotlight.ifEmpty { current.scifiFantasySpotlight }
            val horrorMysterySpotlight = bundle.horrorSpotlight.ifEmpty { current.horrorMysterySpotlight }
            val animeAnimationSpotlight = bundle.animeSpotlight.ifEmpty { current.animeAnimationSpotlight }
            val romanceDramaSpotlight = bundle.romanceSpotlight.ifEmpty { current.romanceDramaSpotlight }
            val documentarySpotlight = bundle.documentarySpotlight.ifEmpty { current.documentarySpotlight }
            val genres = bundle.genres.ifEmpty { current.genres }

            // Takes the head of six lists, drops duplicates, then puts items with a backdrop first
            // and orders by voteAverage within each group. For example, a trending movie without a
            // backdrop rated 8.5 sorts after a trending series with a backdrop rated 7.0.
            val heroSlides = listOfNotNull(
                trendingMovies.firstOrNull(),
                trendingTv.firstOrNull(),
                indiaMovies.firstOrNull(),
                netflixTv.firstOrNull(),
                nowPlayingMovies.firstOrNull(),
                popularMovies.firstOrNull(),
            ).distinctBy { it.mediaKey }.sortedWith(
                compareByDescending<MovieDto> { !it.backdropPath.isNullOrBlank() }
                    .thenByDescending { it.voteAverage },
            )

            // Shelves are merged from the bundle itself rather than from the fallback lists above.
            val (mergedCategoryShelves, mergedCategoryLoaded) = seedCategoryShelvesFromBundle(
                bundle,
                current.categoryShelfItems,
                current.loadedCategoryShelfIds,
            )

            // genres are left out, so a bundle carrying only genres still counts as empty.
            val hasAnyData = listOf(
                trendingMovies,
                trendingTv,
                indiaMovies,
                indiaTv,
                netflixMovies,
                netflixTv,
                primeAll,
                popularMovies,
                topRatedMovies,
                nowPlayingMovies,
                upcomingReleases,
                actionSpotlight,
                comedySpotlight,
                crimeThrillerSpotlight,
                scifiFantasySpotlight,
                horrorMysterySpotlight,
                animeAnimationSpotlight,
                romanceDramaSpotlight,
                documentarySpotlight,
            ).any { it.isNotEmpty() }

            // error is set only when the final bundle leaves every list empty; any data
            // clears an earlier error.
            current.copy(
                featuredItems = heroSlides,
                featuredMovie = heroSlides.firstOrNull(),
                trendingMovies = trendingMovies,
                trendingTv = trendingTv,
                indiaTrendingMovies = indiaMovies,
                indiaTrendingTv = indiaTv,
                netflixTrendingMovies = netflixMovies,
                netflixTrendingTv = netflixTv,
                primeTrendingAll = primeAll,
                popularMovies = popularMovies,
                topRatedMovies = topRatedMovies,
                nowPlayingMovies = nowPlayingMovies,
                upcomingReleases = upcomingReleases,
                actionSpotlight = actionSpotlight,
                comedySpotlight = comedySpotlight,
                crimeThrillerSpotlight = crimeThrillerSpotlight,
                scifiFantasySpotlight = scifiFantasySpotlight,
                horrorMysterySpotlight = horrorMysterySpotlight,
                animeAnimationSpotlight = animeAnimationSpotlight,
                romanceDramaSpotlight = romanceDramaSpotlight,
                documentarySpotlight = documentarySpotlight,
                genres = genres,
                categoryShelfItems = mergedCategoryShelves,
                loadedCategoryShelfIds = mergedCategoryLoaded,
                // Still loading while nothing has arrived and more results are expected.
                isLoading = !hasAnyData && !isFinal,
                error = if (!hasAnyData && isFinal) "Not Found" else null,
            )
        }
    }

    fun loadHomeData(forceRefresh: Boolean = false) {
        // Cancelling first stops an older, slower load from overwriting newer results.
        homeLoadJob?.cancel()
        homeLoadJob = viewModelScope.launch {
            loadHomeDataCoroutine(forceRefresh)
        }
    }

    fun ensureMoviesLoaded() {
        // Calls loadMoviesData only while moviesLoadJob is null, so repeated calls after a job is
        // recorded do nothing.
        if (moviesLoadJob == null) loadMoviesData()
    }

    fun ensureSeriesLoaded() {
        if (seriesLoadJob == null) loadSeriesData()
    }

    /*
     * Holds the movie list screen state in one MutableStateFlow and fills it from MovieRepository, one
     * page at a time. Changing the category or filter clears the items and starts a fresh first-page
     * load. loadMoviesData cancels any earlier first-page load, so only the newest one writes its
     * result. loadMoreMovies appends the next page only when nothing is loading and more pages remain,
     * and it merges the results by id.
     */
    fun loadMoviesData(forceRefresh: Boolean = false) {
        // Cancelling first stops the results of an older category or filter from overwriting the
        // newer ones.
        moviesLoadJob?.cancel()
        moviesLoadJob = viewModelScope.launch {
            val currentState = _moviesState.value
            val category = currentState.selectedCategoryIndex
            val filter = currentState.filter
            
            // Setting isLoading here also makes loadMoreMovies return early until this load
            // finishes.
            _moviesState.update { it.copy(isLoading = true, currentPage = 1, isLoadingMore = false) }

            try {
                // Get genres
                val genres = if (forceRefresh) {
                    repository.getGenres(true)
                } else {
                    // Reuses the genres already in state unless that list is empty; only a forced
                    // refresh fetches them again.
                    _moviesState.value.genres.takeIf { it.isNotEmpty() } ?: repository.getGenres(false)
                }

                val page = repository.getMoviesPage(category, 1, filter, forceRefresh)
                // Items within the page are deduplicated by id, keeping the first one; currentPage
                // comes from the response.
                _moviesState.update {
                    it.copy(
                        items = page.items.distinctBy { item -> item.id },
                        genres = genres,
                        isLoading = false,
                        isLoadingMore = false,
                        currentPage = page.page,
                        hasMorePages = page.hasMore
                    )
                }
                refreshCacheStats()
            } catch (e: CancellationException) {
                // Rethrowing keeps a cancelled load out of the failure branch, so it cannot clear
                // the items of the load that replaced it.
                throw e
            } catch (e: Exception) {
                // Setting hasMorePages to false stops paging until the next full load.
                _moviesState.update {
                    it.copy(
                        items = emptyList(),
                        isLoading = false,
                        isLoadingMore = false,
                        hasMorePages = false
                    )
                }
            }
        }
    }

    fun loadMoreMovies() {
        val currentState = _moviesState.value
        // Keeps paging requests from overlapping each other or a first-page load.
        if (currentState.isLoading || currentState.isLoadingMore || !currentState.hasMorePages) return

        // For example, currentPage 3 requests page 4.
        val nextPage = currentState.currentPage + 1
        // The flag is set before launching, so a second call made right away returns early.
        _moviesState.update { it.copy(isLoadingMore = true) }

        viewModelScope.launch {
            try {
                val page = repository.getMoviesPage(
                    currentState.selectedCategoryIndex,
                    nextPage,
                    currentState.filter
                )
                // Existing ids 1,2,3 plus a new page 3,4 give 1,2,3,4.
                _moviesState.update {
                    it.copy(
                        items = (it.items + page.items).distinctBy { item -> item.id },
                        isLoadingMore = false,
                        currentPage = page.page,
                        hasMorePages = page.hasMore
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Items and hasMorePages stay as they were, so the next call asks for the same
                // page again.
                _moviesState.update { it.copy(isLoadingMore = false) }
            }
        }
    }

    fun setMovieCategoryIndex(index: Int) {
        // Selecting the current category again does not reload.
        if (_moviesState.value.selectedCategoryIndex == index) return
        _moviesState.update { it.copy(selectedCategoryIndex = index, items = emptyList()) }
        loadMoviesData()
    }

    fun updateMoviesFilter(filter: MediaFilter) {
        // Unlike the category change, this always reloads, even for an equal filter.
        _moviesState.update { it.copy(filter = filter, items = emptyList()) }
        loadMoviesData()
    }

    fun clearMoviesFilter() {
        // A default MediaFilter counts as no filter.
        updateMoviesFilter(MediaFilter())
    }

    /*
     * Holds the state behind a TV-series library screen and a search screen, and exposes the actions
     * those screens call. Series loading goes through MovieRepository: a full reload fetches genres
     * and page 1, and later calls append further pages to the same list. Every series action reads and
     * writes the shared `_seriesState`, so loading and paging flags decide which calls may run. Search
     * actions store the query and filters in `_searchState`, then either run a search at once or send
     * the query through a debounced flow.
     */
// ----------------------------------------------------------------------
    // 3. SERIES LIBRARY OPERATIONS
    // ----------------------------------------------------------------------

    fun loadSeriesData(forceRefresh: Boolean = false) {
        // Cancelling first stops an older request from finishing later and overwriting the results
        // for a newer category or filter.
        seriesLoadJob?.cancel()
        seriesLoadJob = viewModelScope.launch {
            // Category and filter are read before the loading update, so this request uses the
            // values that were set when it was started.
            val cat = _seriesState.value.selectedCategoryIndex
            val filter = _seriesState.value.filter

            // Setting the page back to 1 makes paging start over once page 1 arrives.
            _seriesState.update { it.copy(isLoading = true, currentPage = 1, isLoadingMore = false) }

            try {
                // Cached genres are reused unless a refresh is forced
                val fetchedGenres = if (forceRefresh) {
                    repository.getTvGenres(forceRefresh = true)
                } else {
                    val currentGenres = _seriesState.value.genres
                    // Stored genres are reused as long as the list is non-empty. The repository is
                    // asked only when nothing has been loaded yet.
                    currentGenres.ifEmpty { repository.getTvGenres(forceRefresh = false) }
                }

                val page1Data = repository.getTvSeriesPage(cat, 1, filter, forceRefresh = forceRefresh)

                _seriesState.update {
                    it.copy(
                        items = page1Data.items.distinctBy { item -> item.id },
                        genres = fetchedGenres,
                        currentPage = page1Data.page,
                        hasMorePages = page1Data.hasMore,
                        isLoading = false,
                        isLoadingMore = false
                    )
                }
                refreshCacheStats()
            } catch (e: CancellationException) {
                // Rethrowing lets cancellation by a newer load end the coroutine instead of being
                // treated as a failure that empties the list.
                throw e
            } catch (e: Exception) {
                // On failure the list is emptied and paging is turned off, so `loadMoreSeries`
                // does nothing until a reload succeeds.
                _seriesState.update {
                    it.copy(
                        items = emptyList(),
                        isLoading = false,
                        isLoadingMore = false,
                        hasMorePages = false
                    )
                }
            }
        }
    }

    fun loadMoreSeries() {
        val current = _seriesState.value
        // This guard stops paging while a full load or another append is running, or once the last
        // page is reached.
        if (current.isLoading || current.isLoadingMore || !current.hasMorePages) return

        val nextPage = current.currentPage + 1
        // The flag is set before launching, so a quick second call returns at the guard above.
        _seriesState.update { it.copy(isLoadingMore = true) }

        viewModelScope.launch {
            try {
                val result = repository.getTvSeriesPage(current.selectedCategoryIndex, nextPage, current.filter)

                _seriesState.update {
                    it.copy(
                        items = (it.items + result.items).distinctBy { m -> m.id },
                        currentPage = result.page,
                        hasMorePages = result.hasMore,
                        isLoadingMore = false
                    )
                }
            } catch (e: Exception) {
                _seriesState.update { it.copy(isLoadingMore = false) }
            }
        }
    }

    fun setSeriesCategoryIndex(index: Int) {
        // Picking the already selected category does nothing, which avoids a pointless reload.
        if (_seriesState.value.selectedCategoryIndex == index) return
        _seriesState.update { it.copy(items = emptyList(), selectedCategoryIndex = index) }
        loadSeriesData()
    }

    fun updateSeriesFilter(filter: MediaFilter) {
        // Unlike the category setter, this always reloads, even when the filter is unchanged.
        _seriesState.update { it.copy(items = emptyList(), filter = filter) }
        loadSeriesData()
    }

    fun clearSeriesFilter() = updateSeriesFilter(MediaFilter())

    // ----------------------------------------------------------------------
    // 4. SEARCH OPERATIONS
    // ----------------------------------------------------------------------


    // Runs a search once the query has stayed unchanged for 350 ms
    private fun setupSearchDebounce() {
        viewModelScope.launch {
            // `debounce` waits until the query has been quiet for 350 ms, and
            // `distinctUntilChanged` then skips a query equal to the last one searched.
            searchQueryFlow
                .debounce(350)
                .distinctUntilChanged()
                .collect { query ->
                    executeSearch(query)
                }
        }
    }

    fun onSearchQueryChange(newQuery: String) {
        _searchState.update { it.copy(query = newQuery) }
        searchQueryFlow.value = newQuery
    }

    fun setSearchType(type: String) {
        _searchState.update { it.copy(searchType = type) }
        // Filter changes call `executeSearch` directly instead of waiting for the debounce.
        executeSearch(_searchState.value.query)
    }

    fun selectSearchGenre(genreId: Int?) {
        val current = _searchState.value.selectedGenreId
        // Choosing the selected genre again clears it. With 28 selected, choosing 28 gives null
        // and choosing 35 gives 35.
        val nextId = if (current == genreId) null else genreId
        // Genre and category exclude each other, so choosing one clears the other.
        _searchState.update { it.copy(selectedGenreId = nextId, selectedCategory = null) }
        executeSearch(_searchState.value.query)
    }

    fun selectSearchCategory(category: HomeCategoryItem?) {
        val current = _searchState.value.selectedCategory
        // Matching is by id. If both ids are null, the result is null.
        val next = if (current?.id == category?.id) null else category
        _searchState.update { it.copy(selectedCategory = next, selectedGenreId = null) }
        executeSearch(_searchState.value.query)
    }

    /*
     * Drives a media search screen through one state flow. executeSearch cancels any running search
     * and fills the results from one of three sources: a curated category, a genre feed or a text
     * query. loadMoreSearchResults then appends later query pages. Both read the current
     * SearchUiState, write it back by copying it through update, and drop duplicates by mediaKey. A
     * new search resets paging to page 1, and loading more needs a finished search that left
     * hasMorePages true.
     */
    private fun executeSearch(query: String) {
        searchJob?.cancel()
        val genreId = _searchState.value.selectedGenreId
        val category = _searchState.value.selectedCategory

        // With no query, genre or category there is nothing to fetch, so results are cleared and
        // paging is disabled without launching a coroutine.
        if (query.isBlank() && genreId == null && category == null) {
            _searchState.update { it.copy(results = emptyList(), isSearching = false, isLoadingMore = false, currentPage = 1, hasMorePages = false) }
            return
        }

        searchJob = viewModelScope.launch {
            // Setting isSearching makes loadMoreSearchResults return early until this search
            // writes its result.
            _searchState.update { it.copy(isSearching = true, isLoadingMore = false, currentPage = 1) }
            try {
                // The filters are read again inside the coroutine, so they reflect the state at
                // the moment it starts running.
                val curType = _searchState.value.searchType
                val curCategory = _searchState.value.selectedCategory
                val curGenre = _searchState.value.selectedGenreId
                
                // 1. Curated Categories - Load direct curated feeds
                if (query.isBlank() && curCategory != null) {
                    val baseList = repository.getCategoryShowcaseMedia(curCategory)
                    // Curated feeds can mix movies and series, so the tab narrows them by isTv;
                    // hasMorePages is forced false below, so no further pages are requested.
                    val filteredList = when (curType) {
                        "MOVIES" -> baseList.filter { !it.isTv }
                        "SERIES" -> baseList.filter { it.isTv }
                        else -> baseList
                    }.distinctBy { it.mediaKey }
                    
                    _searchState.update { 
                        it.copy(
                            results = filteredList, 
                            isSearching = false, 
                            currentPage = 1,
                            hasMorePages = false
                        ) 
                    }
                    return@launch
                }

                // 2. Genre Filter - If genre selected and query is blank, load exact genre feeds
                if (query.isBlank() && curGenre != null) {
                    val filter = MediaFilter(curGenre)
                    val results = when (curType) {
                        "MOVIES" -> repository.getMoviesPage(0, 1, filter).items
                        "SERIES" -> repository.getTvSeriesPage(0, 1, filter).items
                        else -> coroutineScope {
                            // For the ALL tab both genre feeds load in parallel and are joined
                            // movies first; coroutineScope makes a failure in either cancel the
                            // other and reach the catch below.
                            val movies = async { repository.getMoviesPage(0, 1, filter).items }
                            val series = async { repository.getTvSeriesPage(0, 1, filter).items }
                            movies.await() + series.await()
                        }
                    }.distinctBy { it.mediaKey }
                    
                    // This path gets no hasMore flag, so paging stays enabled whenever page 1
                    // returned anything.
                    _searchState.update { 
                        it.copy(
                            results = results, 
                            isSearching = false, 
                            currentPage = 1,
                            hasMorePages = results.isNotEmpty()
                        ) 
                    }
                    return@launch
                }

                // 3. Standard Interactive Search
                val response = when (curType) {
                    "MOVIES" -> fetchSearchPage(query)
                    "SERIES" -> searchTvFirstPage(query)
                    else -> fetchMergedSearchPage(query)
                }
                
                // Combination with selected genre filter if user chose a genre during live query
                val mediaWithGenre = if (curGenre != null) {
                    // Text results are filtered by genre on the client, and items with null
                    // genreIds never match: with genre 5, an item with genreIds [3, 5] is kept and
                    // one with null is dropped.
                    response.items.filter { it.genreIds?.contains(curGenre) == true }
                } else {
                    response.items
                }
                val finalMedia = mediaWithGenre.distinctBy { it.mediaKey }

                _searchState.update { 
                    it.copy(
                        results = finalMedia, 
                        isSearching = false, 
                        currentPage = 1,
                        hasMorePages = response.hasMore
                    ) 
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer search propagates instead of being
                // handled as a failure that clears the results.
                throw e
            } catch (e: Exception) {
                // Any other failure leaves an empty list that cannot be paged.
                _searchState.update { it.copy(isSearching = false, results = emptyList(), currentPage = 1, hasMorePages = false) }
            }
        }
    }

    fun loadMoreSearchResults() {
        val state = _searchState.value
        if (state.isSearching || state.isLoadingMore || !state.hasMorePages) return
        // Curated showcases (no query and no genre) have no further pages
        if (state.query.isBlank() && state.selectedGenreId == null) return

        val nextPage = state.currentPage + 1

        // Set before launching, so a second call arriving before the coroutine runs is rejected by
        // the guard above.
        _searchState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            // Passes the snapshot taken above, so the next page uses the query, type and genre
            // seen at call time.
            loadMoreSearchResults(state, nextPage)
        }
    }
private suspend fun loadMoreSearchPage(state: SearchUiState, vm: MovieViewModel, nextPage: Int) {
    val genreId = state.selectedGenreId
    try {
        // A null response marks the ALL tab, which is handled by merging both searches below.
        val response = when (state.searchType) {
            "MOVIES" -> vm.repository.searchMoviesPage(state.query, nextPage)
            "SERIES" -> vm.repository.searchTvPage(state.query, nextPage)
            else -> null
        }
        
        val filteredItems = if (response != null) {
            if (genreId != null) response.items.filter { it.genreIds?.contains(genreId) == true } else response.items
        } else {
            // Support ALL tab merged pages
            coroutineScope {
                // Both searches for the same page number run in parallel; coroutineScope makes a
                // failure in either cancel the other and reach the catch.
                val mov = async { vm.repository.searchMoviesPage(state.query, nextPage) }
                val tv = async { vm.repository.searchTvPage(state.query, nextPage) }
                val mixed = mov.await().items + tv.await().items
                if (genreId != null) mixed.filter { it.genreIds?.contains(genreId) == true } else mixed
            }
        }
        
        // Appends to the results as they are now, not to the snapshot; distinctBy keeps the first
        // occurrence, so an item already shown stays in place and its repeat is dropped.
        val combined = (vm._searchState.value.results + filteredItems).distinctBy { it.mediaKey }
        
        // The ALL tab has no single hasMore, so paging continues while the merged, filtered page
        // is non-empty; a page whose items all fail the genre filter ends paging.
        vm._searchState.update { 
            it.copy(
                results = combined, 
                isLoadingMore = false, 
                currentPage = nextPage,
                hasMorePages = response?.hasMore ?: filteredItems.isNotEmpty()
            ) 
        }
    } catch (e: Exception) {
        // Only the loading flag is cleared, keeping the current results and page, so a later call
        // requests the same nextPage again.
        vm._searchState.update { it.copy(isLoadingMore = false) }
    }
}

    /*
     * Loads movie or TV details through a MovieRepository and publishes them as UI state in
     * MutableStateFlows that this class owns. loadMediaDetails is the entry point. It cancels any
     * earlier detail load, fetches the details and the watchlist flag, and for a series chains into
     * loadSeasonEpisodes with a chosen season. Season loads update a separate episodes state, so a
     * screen can switch seasons without reloading the details. Both paths call refreshCacheStats after
     * a successful fetch.
     */
    fun loadMediaDetails(id: Int, isTv: Boolean, preferredSeason: Int? = null, forceRefresh: Boolean = false) {
        // Cancelling first keeps a slower, stale response from overwriting the state of the media
        // now requested.
        detailLoadJob?.cancel()
        _activeDetailMediaId.value = id

        detailLoadJob = viewModelScope.launch {
            // Clears the old data at once, so the screen never shows the previous title while
            // loading.
            _detailState.update { it.copy(movie = null, isLoading = true, error = null, isTv = isTv) }
            try {
                val details = if (isTv) {
                    repository.getTvDetails(id, forceRefresh = forceRefresh)
                } else {
                    repository.getMovieDetails(id, forceRefresh = forceRefresh)
                }

                if (details != null) {
                    val inWatchlist = repository.isInWatchlist(details.id, isTv)

                    _detailState.update {
                        it.copy(
                            movie = details,
                            isLoading = false,
                            error = null,
                            isInWatchlist = inWatchlist,
                            selectedTrailer = details.primaryTrailer,
                            isTv = isTv
                        )
                    }

                    // Episodes for TV show
                    val isSeries = isTv || details.isTvSeries
                    // A result is treated as a series when either the caller's flag or the details
                    // say so.
                    if (isSeries) {
                        val seasons = details.originalSeasons
                        if (seasons.isNotEmpty()) {
                            // Preferred season if the series has it, otherwise the highest-numbered one
                            val latestSeason = seasons.maxByOrNull { it.seasonNumber }
                            // With seasons 1, 2 and 3, a preferred season of 2 picks 2, while a
                            // preferred season of 5 or null falls back to the highest, 3.
                            val selectedSeason = when {
                                preferredSeason != null && seasons.any { it.seasonNumber == preferredSeason } -> preferredSeason
                                latestSeason != null -> latestSeason.seasonNumber
                                else -> seasons.last().seasonNumber
                            }
                            loadSeasonEpisodes(details.id, selectedSeason, forceRefresh)
                        } else {
                            // A series with no seasons still resets the episodes state, with
                            // season 1 and an empty list, so episodes from an earlier title are
                            // not shown.
                            _seasonEpisodesState.update { it.copy(seriesId = details.id, selectedSeasonNumber = 1, isLoading = false, episodes = emptyList(), error = null) }
                        }
                    }
                    refreshCacheStats()
                } else {
                    _detailState.update { it.copy(movie = null, isLoading = false, error = "Not Found", isTv = isTv) }
                    _seasonEpisodesState.update { it.copy(seriesId = id, selectedSeasonNumber = 1, isLoading = false, episodes = emptyList(), error = "Not Found") }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from a newer request is not reported as "Not
                // Found".
                throw e
            } catch (e: Exception) {
                // Any other failure is shown as "Not Found". The isTv flag keeps the value set
                // when loading began.
                _detailState.update { it.copy(movie = null, isLoading = false, error = "Not Found") }
            }
        }
    }

    fun loadSeasonEpisodes(seriesId: Int, seasonNumber: Int, forceRefresh: Boolean = false) {
        // Season numbers of zero or below become 1, so 0 and -2 both load season 1.
        val safeSeasonNumber = if (seasonNumber <= 0) 1 else seasonNumber
        _seasonEpisodesState.update { it.copy(seriesId = seriesId, selectedSeasonNumber = safeSeasonNumber, isLoading = true, error = null) }
        // This job is not stored in detailLoadJob, so cancelling a detail load does not cancel a
        // season load that has already started.
        viewModelScope.launch {
            try {
                val eps = repository.getSeasonEpisodes(seriesId, safeSeasonNumber, forceRefresh = forceRefresh)
                _seasonEpisodesState.update { it.copy(isLoading = false, episodes = eps) }
                refreshCacheStats()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // localizedMessage can be null, in which case error stays null after loading
                // stops.
                _seasonEpisodesState.update { it.copy(isLoading = false, error = e.localizedMessage) }
            }
        }
    }

    /*
     * Sends watchlist, watched-status, watch-progress and history actions to the repository, each in
     * its own viewModelScope coroutine. _detailState holds the selected title and its isTv flag, and
     * _seasonEpisodesState holds the loaded season's episodes; both are read to pick the target and
     * fill in episode details. After a watchlist change, the detail state's isInWatchlist is updated
     * only when the changed title is the one on screen. repository must be assigned before any action
     * runs.
     */
    fun toggleWatchlistForMovie(movie: MovieDto) {
        viewModelScope.launch {
            val isNowInWatchlist = repository.toggleWatchlist(movie)
            val currentDetailMovie = _detailState.value.movie
            // Both id and isTv must match, so a movie and a series that share an id are treated as
            // different titles and the wrong detail flag is not flipped.
            if (currentDetailMovie != null && currentDetailMovie.id == movie.id && _detailState.value.isTv == movie.isTv) {
                _detailState.update { it.copy(isInWatchlist = isNowInWatchlist) }
            }
        }
    }

    fun toggleWatchlistCurrentDetail() {
        // The state is captured before launching, so the toggle uses the title and isTv that were
        // current when the call was made.
        val currentState = _detailState.value
        val movie = currentState.movie ?: return
        viewModelScope.launch {
            val isNowInWatchlist = repository.toggleWatchlist(movie, currentState.isTv)
            _detailState.update { it.copy(isInWatchlist = isNowInWatchlist) }
        }
    }

    fun toggleWatchedStatus(movieId: Int, currentWatched: Boolean, isTv: Boolean = false) {
        viewModelScope.launch {
            // The new status is the negation of the caller's value: currentWatched = true stores
            // false.
            repository.setWatchedStatus(movieId, !currentWatched, isTv)
        }
    }

    fun removeFromWatchlist(movieId: Int, isTv: Boolean = false) {
        viewModelScope.launch {
            repository.removeFromWatchlist(movieId, isTv)
            val currentDetailMovie = _detailState.value.movie
            if (currentDetailMovie != null && currentDetailMovie.id == movieId && _detailState.value.isTv == isTv) {
                // Removal always ends outside the watchlist, so the flag is set to false instead
                // of taking a result from the repository.
                _detailState.update { it.copy(isInWatchlist = false) }
            }
        }
    }

    fun recordWatchProgress(
        seasonNumber: Int,
        episodeNumber: Int,
        addedSeconds: Int,
        markCompleted: Boolean = false,
        exactPositionSec: Int? = null,
        exactDurationSec: Int? = null
    ) {
        val mainMovie = _detailState.value.movie ?: return
        // The title counts as TV if either the state flag or the movie's own flag is set.
        val isTv = _detailState.value.isTv || mainMovie.isTvSeries
        // Prefer an exact season/episode match, otherwise fall back to the episode number alone
        val episode = _seasonEpisodesState.value.episodes.find { it.episodeNumber == episodeNumber && it.seasonNumber == seasonNumber }
            ?: _seasonEpisodesState.value.episodes.find { it.episodeNumber == episodeNumber }
        // If no episode matched, the episode name and runtime are passed as null.
        viewModelScope.launch {
            repository.recordWatchProgress(
                movie = mainMovie,
                isTv = isTv,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                episodeTitle = episode?.name,
                addedWatchSeconds = addedSeconds,
                episodeRuntimeMinutes = episode?.runtime,
                markCompleted = markCompleted,
                exactPositionSec = exactPositionSec,
                exactDurationSec = exactDurationSec
            )
        }
    }

    fun toggleEpisodeWatched(seasonNumber: Int, episode: EpisodeDto) {
        // Does nothing when no detail title is loaded.
        val mainMovie = _detailState.value.movie ?: return
        viewModelScope.launch {
            repository.toggleEpisodeCompleted(mainMovie, seasonNumber, episode)
        }
    }

    fun removeFromWatchHistory(mediaId: Int) {
        viewModelScope.launch {
            repository.removeFromWatchHistory(mediaId)
        }
    }

    /*
     * Holds the UI state for movie details, cache statistics, server settings and app update checks as
     * MutableStateFlows, and changes them through small action methods. Work that needs I/O runs in
     * viewModelScope, so it is cancelled when the ViewModel is cleared. Saving a server URL first
     * validates it through WebsiteClient, then tests the server with the repository, and reloads home,
     * movie and series data only on some outcomes. An update check cancels any earlier check, asks the
     * update manager, and turns the result into an AppUpdateUiState. That result depends on the silent
     * flag, the auto-download flag and the last dismissed version code.
     */
    // ── Trailer / Video playback ──────────────────────────────────────────────

    fun showTrailer(trailer: VideoDto? = null) {
        // An explicit trailer wins over the movie's primaryTrailer. If neither exists, the player
        // is still made visible with playingVideo set to null.
        val target = trailer ?: _detailState.value.movie?.primaryTrailer
        _detailState.update { it.copy(showTrailerSheet = true, selectedTrailer = target) }
    }

    fun dismissTrailer() {
        // Only visibility is reset, so playingVideo keeps the last video until showTrailer
        // replaces it.
        _detailState.update { it.copy(showTrailerSheet = false) }
    }

    // ── Watch history ─────────────────────────────────────────────────────────

    fun clearAllWatchHistory() {
        viewModelScope.launch { repository.clearAllWatchHistory() }
    }

    // ── Cache Management ──────────────────────────────────────────────────────

    fun refreshCacheStats() {
        // Runs synchronously on the caller's thread.
        _cacheStats.value = repository.getCacheStats()
    }

    fun clearAppCache() {
        viewModelScope.launch {
            repository.clearAllCaches()
            val context = getApplication<Application>()
            // Also clear Coil in-memory and disk image caches
            try {
                // Any Coil failure is swallowed, so the repository caches stay cleared and the
                // stats below are still refreshed.
                Coil.imageLoader(context).memoryCache?.clear()
                Coil.imageLoader(context).diskCache?.clear()
            } catch (_: Exception) { }
            refreshCacheStats()
        }
    }

    // ── Dynamic Settings ──────────────────────────────────────────────────────

    fun saveServerBaseUrl(url: String) {
        val application = getApplication<Application>()
        // A false result means the URL was rejected; the base URL flow then keeps its old value
        // and only the status shows the error.
        val accepted = WebsiteClient.setBaseUrl(application, url)
        if (!accepted) {
            _serverTestStatus.value = "Error: Enter a valid http:// or https:// website URL."
            return
        }
        _serverBaseUrl.value = WebsiteClient.getBaseUrl(application)
        _serverTestStatus.value = "Testing server connection..."

        // Test the new server and reload data from it when it answers
        viewModelScope.launch {
            try {
                val health = repository.testServerConnection()
                // There are three outcomes. If the server is healthy at API version 2 or higher,
                // it reports success and reloads. If health fails, it shows the error without
                // reloading. If the server is healthy but older, for example ok=true with
                // apiVersion=1, it shows "outdated (v1)" and still reloads.
                if (health.ok && health.apiVersion >= 2) {
                    val dbHint = if (health.mysqlConnected) "MySQL Ready" else "MySQL Unavailable"
                    val tmdbHint = if (health.tmdbConfigured) "TMDB Proxy Ready" else "TMDB Proxy Unconfigured"
                    _serverTestStatus.value = "Success! Synced API v${health.apiVersion} ($dbHint · $tmdbHint)"
                    loadHomeData(forceRefresh = true)
                    loadMoviesData(forceRefresh = true)
                    loadSeriesData(forceRefresh = true)
                } else if (!health.ok) {
                    _serverTestStatus.value = "Error: ${health.error ?: "Server returned failure."}"
                } else {
                    _serverTestStatus.value = "Error: Website API outdated (v${health.apiVersion}). Upload updated website files."
                    loadHomeData(forceRefresh = true)
                    loadMoviesData(forceRefresh = true)
                    loadSeriesData(forceRefresh = true)
                }
            } catch (e: Exception) {
                // A thrown exception sets only the error text; no data is reloaded.
                _serverTestStatus.value = "Error: ${e.localizedMessage ?: "Unable to reach website server."}"
            }
        }
    }

    fun resetDefaultServerUrl() {
        val application = getApplication<Application>()
        // clearCustomBaseUrl returns the URL now in effect, and the data is reloaded without a
        // connection test.
        _serverBaseUrl.value = WebsiteClient.clearCustomBaseUrl(application)
        _serverTestStatus.value = "Reset to default website server."
        loadHomeData(forceRefresh = true)
        loadMoviesData(forceRefresh = true)
        loadSeriesData(forceRefresh = true)
    }

    // ── Update check ──────────────────────────────────────────────────────────

    fun checkForAppUpdates(silent: Boolean = false) {
        updateCheckJob?.cancel()
        if (!silent) {
            // Only a user-started check opens the dialog right away; silent checks stay invisible
            // until a result arrives.
            _updateUiState.value = AppUpdateUiState(
                showDialog = true,
                phase = AppUpdatePhase.Checking,
                statusMessage = "Checking updates.example...",
                isManualCheck = true
            )
        }

        updateCheckJob = viewModelScope.launch {
            try {
                when (val result = updateManager.checkForUpdate()) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        val manifest = result.manifest
                        // A non-silent or forced check always shows the dialog. In a silent check
                        // with a dismissed code of 7, a latest version of 7 stays hidden while 8
                        // is shown.
                        val showDialog = !silent ||
                            manifest.forceUpdate ||
                            dismissedUpdateVersionCode != manifest.latestVersionCode
                        // A forced update downloads even when auto-download is off.
                        if (manifest.forceUpdate || _autoDownloadUpdates.value) {
                            startAppUpdateDownload(manifest, showDialog = showDialog)
                        } else {
                            _updateUiState.value = AppUpdateUiState(
                                showDialog = showDialog,
                                phase = AppUpdatePhase.Available(manifest),
                                statusMessage = "New update v${manifest.latestVersionName} available!",
                                isManualCheck = !silent
                            )
                        }
                    }
                    is UpdateCheckResult.UpToDate -> {
                        // This replaces any earlier state. In a silent check it also hides a
                        // dialog that may have been visible.
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = !silent,
                            phase = AppUpdatePhase.UpToDate(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
                            statusMessage = "Latest version v2.4 installed.",
                            isManualCheck = !silent
                        )
                    }
                    is UpdateCheckResult.Error -> {
                        // A silent check that fails leaves the current update state untouched.
                        if (!silent) {
                            _updateUiState.value = AppUpdateUiState(
                                showDialog = true,
                                phase = AppUpdatePhase.Failed(result.message),
                                statusMessage = "Error: ${result.message}",
                                isManualCheck = true
                            )
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that the cancel from a newer check is not reported as a failure
                // below.
                throw e
            } catch (e: Exception) {
                if (!silent) {
                    val message = e.localizedMessage ?: "Unable to check for updates."
                    _updateUiState.value = AppUpdateUiState(
                        showDialog = true,
                        phase = AppUpdatePhase.Failed(message),
                        statusMessage = "Error: $message",
                        isManualCheck = true
                    )
                }
            }
        }
    }

    /*
     * Holds the screen state for in-app updates and for sign-in, keeping each piece in a
     * MutableStateFlow that the methods either replace or copy. An update runs as a single download
     * job. startAppUpdateDownload cancels any earlier job, shows progress, downloads and verifies the
     * APK through updateManager, then turns the compatibility result into a ready, needs-permission,
     * failed or signature-conflict phase. The mark methods let the caller move the phase after install
     * steps that happen elsewhere, and dismissAppUpdateDialog hides the dialog while remembering which
     * version was dismissed. Register and login show a loading state, call repository, and on success
     * reload the shared watchlist silently.
     */
    fun startAppUpdateDownload(
        manifest: AppUpdateManifest,
        showDialog: Boolean = true
    ) {
        // Cancelling first stops an older download from writing its progress or result over the
        // new one's state.
        updateDownloadJob?.cancel()
        // The whole state is replaced rather than copied, so phase and message from earlier runs
        // are dropped. Progress starts at 0% and 0 bytes, with the manifest's expected size as the
        // total.
        _updateUiState.value = AppUpdateUiState(
            showDialog = showDialog,
            phase = AppUpdatePhase.Downloading(
                manifest,
                0,
                0L,
                manifest.apkSizeBytes
            ),
            statusMessage = "Downloading v${manifest.latestVersionName}..."
        )
        updateDownloadJob = viewModelScope.launch {
            try {
                // Suspends until the file is downloaded and verified. Each progress callback
                // copies the current state, so the showDialog value set above is kept. For
                // example, a report of 25 gives the message "Downloading vX (25%)...".
                val apk = updateManager.downloadAndVerifyApk(
                    manifest,
                    // Progress callback: percent done, downloaded bytes, total bytes
                    onProgress = { progress, bytesDownloaded, totalBytes ->
                        _updateUiState.update { current ->
                            current.copy(
                                phase = AppUpdatePhase.Downloading(
                                    manifest,
                                    progress,
                                    bytesDownloaded,
                                    totalBytes
                                ),
                                statusMessage = "Downloading v${manifest.latestVersionName} ($progress%)..."
                            )
                        }
                    }
                )
                // Checks the downloaded APK against the installed app. Every outcome below sets
                // showDialog to true, even if the download began with the dialog hidden.
                val compatibility = updateManager.verifyApkCompatibility(apk)
                when (compatibility) {
                    ApkInstallCompatibility.Compatible -> {
                        // Without install permission the phase still carries the file, so the
                        // caller can request permission and then pass the same file to
                        // markInstallPermissionGranted.
                        val phase = if (updateManager.canInstallPackages()) {
                            AppUpdatePhase.ReadyToInstall(manifest, apk)
                        } else {
                            AppUpdatePhase.NeedsInstallPermission(manifest, apk)
                        }
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = phase,
                            statusMessage = "v${manifest.latestVersionName} downloaded & SHA-256 verified."
                        )
                    }
                    is ApkInstallCompatibility.PackageConflict -> {
                        val msg = "Package mismatch (${compatibility.downloadedPackage} vs ${compatibility.installedPackage})."
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.Failed(msg, manifest),
                            statusMessage = "Error: $msg"
                        )
                    }
                    is ApkInstallCompatibility.DowngradeConflict -> {
                        val msg = "Downloaded build (${compatibility.downloadedVersionCode}) is older than installed build (${compatibility.installedVersionCode})."
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.Failed(msg, manifest),
                            statusMessage = "Error: $msg"
                        )
                    }
                    is ApkInstallCompatibility.SignatureConflict -> {
                        // Both signing hashes are kept in the phase so the dialog can show how the
                        // installed build and the downloaded build differ.
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.SignatureConflict(
                                manifest = manifest,
                                apkFile = apk,
                                installedSha256 = compatibility.installedSha256,
                                downloadedSha256 = compatibility.downloadedSha256
                            ),
                            statusMessage = "Signing key mismatch detected — uninstall older build once."
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Coroutine cancellation arrives as this exception type, and rethrowing it lets a
                // cancelled job end quietly. Without this catch, the Exception branch would catch
                // the cancellation and show a Failed dialog after a newer start or after the
                // ViewModel is cleared.
                throw e
            } catch (e: Exception) {
                // Any other download, verification or check error becomes a Failed phase that
                // still holds the manifest, so a retry has what it needs.
                val msg = e.localizedMessage ?: "Failed to download APK."
                _updateUiState.value = AppUpdateUiState(
                    showDialog = true,
                    phase = AppUpdatePhase.Failed(message = msg, manifest = manifest),
                    statusMessage = "Error: $msg"
                )
            }
        }
    }

    fun markInstallPermissionGranted(manifest: AppUpdateManifest, apkFile: File) {
        // Copies the current state, so fields other than these three keep their values.
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.ReadyToInstall(manifest, apkFile),
                statusMessage = "Installing Filmo v${manifest.latestVersionName}..."
            )
        }
    }

    /**
     * Sets the same phase and message as the signature branch of the download, for a conflict that
     * the caller finds later in the install flow.
     */
    fun markSignatureConflict(manifest: AppUpdateManifest, apkFile: File, installedSha256: String, downloadedSha256: String) {
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.SignatureConflict(
                    manifest = manifest,
                    apkFile = apkFile,
                    installedSha256 = installedSha256,
                    downloadedSha256 = downloadedSha256
                ),
                statusMessage = "Signing key mismatch detected — uninstall older build once."
            )
        }
    }

    fun markInstallLaunchFailed(message: String, manifest: AppUpdateManifest) {
        // Turns an install launch error into the same Failed phase that download errors use,
        // keeping the manifest so the user can retry.
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.Failed(message = message, manifest = manifest),
                statusMessage = "Error: $message"
            )
        }
    }

    fun dismissAppUpdateDialog() {
        // Only phases that carry a manifest give a version code. Any other phase, such as Failed,
        // leaves the code dismissed earlier unchanged.
        val currentVersionCode = when (val phase = _updateUiState.value.phase) {
            is AppUpdatePhase.Available -> phase.manifest.latestVersionCode
            is AppUpdatePhase.Downloading -> phase.manifest.latestVersionCode
            is AppUpdatePhase.NeedsInstallPermission -> phase.manifest.latestVersionCode
            is AppUpdatePhase.ReadyToInstall -> phase.manifest.latestVersionCode
            is AppUpdatePhase.SignatureConflict -> phase.manifest.latestVersionCode
            else -> null
        }
        if (currentVersionCode != null) {
            dismissedUpdateVersionCode = currentVersionCode
        }
        // Only hides the dialog; phase and message stay, so the dialog can reopen in the same
        // state.
        _updateUiState.update { it.copy(showDialog = false) }
    }

    fun setAutoCheckUpdates(enabled: Boolean) {
        // The manager stores the setting first, then the flow mirrors it, so the screen never
        // shows a value that was not stored.
        updateManager.setAutoCheckEnabled(enabled)
        _autoCheckUpdates.value = enabled
    }

    fun setAutoDownloadUpdates(enabled: Boolean) {
        updateManager.setAutoDownloadEnabled(enabled)
        _autoDownloadUpdates.value = enabled
    }

    fun saveUpdateServerUrl(rawUrl: String) {
        // setUpdateBaseUrl reports whether it accepted the input. On success the flow reads the
        // stored URL back instead of using rawUrl, so it shows exactly what the manager kept.
        val saved = updateManager.setUpdateBaseUrl(rawUrl)
        if (saved) {
            _updateServerUrl.value = updateManager.getUpdateBaseUrl()
            // Changing the server starts an immediate check that is not silent, so the result
            // shows without waiting for an automatic check.
            checkForAppUpdates(silent = false)
        } else {
            // When the URL is rejected only the message changes; the stored URL and its flow stay
            // as they were.
            _updateUiState.update { it.copy(statusMessage = "Error: Enter a valid https:// update URL.") }
        }
    }

    fun resetDefaultUpdateServerUrl() {
        // The manager returns the default it restored, and that one value feeds both the flow and
        // the message.
        val resetUrl = updateManager.resetDefaultUpdateBaseUrl()
        _updateServerUrl.value = resetUrl
        _updateUiState.update { it.copy(statusMessage = "Reset update server to $resetUrl") }
    }

    fun registerUser(displayName: String, email: String, password: String) {
        // Replacing the whole state clears any earlier error or message while the request is
        // running.
        _authUiState.value = AuthUiState(isSubmitting = true)
        viewModelScope.launch {
            try {
                val response = repository.registerUser(displayName, email, password)
                // Success needs both ok and a non-null user. A response with ok but no user is
                // treated as a failure, showing the server's error or the fallback text.
                if (response.ok && response.user != null) {
                    val user = response.user
                    _authUiState.value = AuthUiState(
                        isSubmitting = false,
                        successMessage = response.message ?: "Welcome, ${user.displayName}!"
                    )
                    // Reloads the shared watchlist silently once the new account is active.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        isSubmitting = false,
                        error = response.error ?: "Could not create account."
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled request does not show up as a connection error.
                throw e
            } catch (e: Exception) {
                _authUiState.value = AuthUiState(
                    isSubmitting = false,
                    error = e.localizedMessage ?: "Unable to connect to server."
                )
            }
        }
    }

    fun loginUser(identifier: String, password: String) {
        _authUiState.value = AuthUiState(isSubmitting = true)
        viewModelScope.launch {
            try {
                val response = repository.loginUser(identifier, password)
                // Uses the same success rule as registration: ok alone is not enough without a
                // user.
                if (response.ok && response.user != null) {
                    _authUiState.value = AuthUiState(
                        isSubmitting = false,
                        successMessage = response.message ?: "Signed in!"
                    )
                    // After sign-in, reloads the watchlist silently so that it matches the
                    // signed-in account.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        isSubmitting = false,
                        error = response.error ?: "Invalid credentials."
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A network or parsing failure clears the loading state and shows the exception
                // text, or a generic connection message if there is none.
                _authUiState.value = AuthUiState(
                    isSubmitting = false,
                    error = e.localizedMessage ?: "Unable to connect to server."
                )
            }
        }
    }

    /*
     * Drives guest sign-in, sign-out and the shared-watchlist screen by calling MovieRepository inside
     * viewModelScope and writing the outcome into two private state flows, one for auth and one for
     * the shared watchlist. Each action first sets a busy flag synchronously, then launches a
     * coroutine that replaces or copies that state with the result. Loading the shared list depends on
     * the repository's session flow, so nothing loads until a session exists. A successful guest
     * sign-in starts a silent load, and sign-out resets both flows.
     */
    // ── Guest auth ──────────────────────────────────────────────
    fun continueAsGuest(displayName: String? = null) {
        // Replacing the whole state clears any earlier error or hint while the request is in
        // flight.
        _authUiState.value = AuthUiState(isSubmitting = true)
        viewModelScope.launch {
            try {
                val authResp = repository.continueAsGuest(displayName)
                if (authResp.ok && authResp.user != null) {
                    _authUiState.value = AuthUiState(
                        successMessage = authResp.message ?: "Guest ID active: ${authResp.user.publicId}"
                    )
                    // Runs silently, so a failed fetch right after sign-in shows no error and no
                    // loading state.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        error = authResp.error ?: "Could not start guest session."
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of being
                // caught below and shown as a server error.
                throw e
            } catch (e: Exception) {
                _authUiState.value = AuthUiState(
                    error = e.localizedMessage ?: "Unable to reach server."
                )
            }
        }
    }

    // ── Sign out ────────────────────────────────────────────────
    fun signOutUser() {
        // The repository signs out first, then both UI states go back to defaults so no items or
        // messages from the old session remain.
        repository.signOutUser()
        _authUiState.value = AuthUiState()
        _sharedWatchlistState.value = SharedWatchlistUiState()
    }

    // ── Clear auth messages ─────────────────────────────────────
    fun clearAuthMessages() {
        repository.userSessionManager.clearExpiredNotice()
        // Keeps isSubmitting, so a guest request still in flight stays shown as busy while the
        // hint and error are cleared.
        _authUiState.value = AuthUiState(isSubmitting = _authUiState.value.isSubmitting)
    }

    // ── Shared watchlist ────────────────────────────────────────
    // A silent load shows no loading state and reports no error.
    fun loadSharedWatchlist(silent: Boolean = false) {
        // Returns with no state change when signed out, so isLoading is never set without a fetch
        // to reset it.
        if (!userSession.value.isSignedIn) return
        if (!silent) {
            _sharedWatchlistState.update { it.copy(isLoading = true, error = null) }
        }
        viewModelScope.launch {
            // Failures come back through onFailure rather than as a thrown exception; a silent
            // failure still sets isLoading false and clears any older error.
            repository.fetchSharedWatchlist()
                .onSuccess { items ->
                    _sharedWatchlistState.update { it.copy(items = items, isLoading = false, error = null) }
                }
                .onFailure { error ->
                    _sharedWatchlistState.update { state ->
                        state.copy(
                            isLoading = false,
                            error = if (silent) null else (error.localizedMessage ?: "Failed to load shared watchlist."),
                        )
                    }
                }
        }
    }

    fun shareWatchlistItems(
        targetUserId: String,
        items: List<WatchlistEntity>,
        note: String? = null,
    ) {
        // Clears both share fields up front so only the feedback from the latest attempt is shown.
        _sharedWatchlistState.update { state ->
            state.copy(isSendingShare = true, shareSuccessMessage = null, shareErrorMessage = null)
        }
        viewModelScope.launch {
            try {
                val resp = repository.shareWatchlistItems(
                    targetUserId = targetUserId,
                    items = items,
                    note = note,
                )
                // A false ok is a rejection reported by the server; thrown exceptions are handled
                // below with different fallback text.
                if (resp.ok) {
                    // With no server message, sharedCount 3 and targetUserId "u1" give "Shared 3
                    // title(s) with u1!".
                    _sharedWatchlistState.update {
                        it.copy(
                            isSendingShare = false,
                            shareErrorMessage = null,
                            shareSuccessMessage = resp.message ?: "Shared ${resp.sharedCount} title(s) with ${resp.targetUserId}!",
                        )
                    }
                } else {
                    _sharedWatchlistState.update {
                        it.copy(
                            isSendingShare = false,
                            shareSuccessMessage = null,
                            shareErrorMessage = resp.error ?: "Could not share watchlist.",
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _sharedWatchlistState.update {
                    it.copy(
                        isSendingShare = false,
                        shareSuccessMessage = null,
                        shareErrorMessage = e.localizedMessage ?: "Failed to reach server.",
                    )
                }
            }
        }
    }

    fun clearShareFeedback() {
        _sharedWatchlistState.update { it.copy(shareErrorMessage = null, shareSuccessMessage = null) }
    }

    fun saveSharedItemToMyWatchlist(item: SharedWatchlistEntryDto) {
        // Changes no UI state, so the outcome of the save is not reported.
        viewModelScope.launch {
            repository.saveSharedItemToMyWatchlist(item)
        }
    }

    fun dismissSharedWatchlistItem(shareId: Long) {
        // Removes the item from the list before the server call so the screen updates at once; a
        // failed dismiss does not put it back.
        _sharedWatchlistState.update { state ->
            state.copy(items = state.items.filterNot { it.shareId == shareId })
        }
        viewModelScope.launch {
            repository.dismissSharedWatchlistItem(shareId)
        }
    }
}

