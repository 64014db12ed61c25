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
import com.example.data.local.CacheStats
import com.example.data.local.UserSessionState
import com.example.data.local.WatchHistoryEntity
import com.example.data.local.WatchedEpisodeEntity
import com.example.data.local.WatchlistEntity
import com.example.data.remote.WebsiteClient
import com.example.data.repository.MovieRepository
import com.example.update.AppUpdateManager
import com.example.update.AppUpdateUiState
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

@OptIn(ExperimentalCoroutinesApi::class)
class MovieViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MovieRepository(application)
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
    private val _homeState = MutableStateFlow(HomeUiState())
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
    private val _searchState = MutableStateFlow(SearchUiState())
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
        transform = com.example.ui.viewmodel.watchlistItemsTransform()
    ).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Calls repository.getWatchlist() again rather than sharing the flow above, so each of these
     * StateFlows runs its own upstream collection while subscribed.
     */
    val watchlistMediaKeys: StateFlow<Set<String>> = com.example.ui.viewmodel.watchlistMediaKeysMapper(repository.getWatchlist())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * The result is typed by Int id, unlike the String keys above. Both sets start empty until the
     * watchlist flow emits.
     */
    val watchlistMovieIds: StateFlow<Set<Int>> = com.example.ui.viewmodel.watchlistMovieIdsMapper(repository.getWatchlist())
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
    val watchHistoryMap: StateFlow<Map<Int, WatchHistoryEntity>> = com.example.ui.viewmodel.watchHistoryMapMapper(repository.getAllWatchHistory())
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    val watchHistoryMediaMap: StateFlow<Map<String, WatchHistoryEntity>> =
        com.example.ui.viewmodel.watchHistoryMediaMapMapper(repository.getAllWatchHistory())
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
                repository.getWatchedEpisodesForSeries(id).collectLatest { emit(it) }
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


}
