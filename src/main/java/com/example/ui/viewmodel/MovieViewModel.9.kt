/*
 * Holds the UI state for movie details, cache statistics, server settings and app update checks as
 * MutableStateFlows, and changes them through small action methods. Work that needs I/O runs in
 * viewModelScope, so it is cancelled when the ViewModel is cleared. Saving a server URL first
 * validates it through WebsiteClient, then tests the server with the repository, and reloads home,
 * movie and series data only on some outcomes. An update check cancels any earlier check, asks the
 * update manager, and turns the result into an AppUpdateUiState. That result depends on the silent
 * flag, the auto-download flag and the last dismissed version code.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.example.data.local.CacheStats
import com.example.data.model.VideoDto
import com.example.data.remote.WebsiteClient
import com.example.data.repository.MovieRepository
import com.example.update.AppUpdateManager
import com.example.update.AppUpdatePhase
import com.example.update.AppUpdateUiState
import com.example.update.UpdateCheckResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {
    private val updateManager: AppUpdateManager

    // ── Update state ──────────────────────────────────────────────────────────
    private val _updateUiState: MutableStateFlow<AppUpdateUiState>

    /**
     * When true, an available update goes straight to startAppUpdateDownload instead of being
     * shown in the Available phase.
     */
    private val _autoDownloadUpdates: MutableStateFlow<Boolean>

    private val repository: MovieRepository

    /**
     * Trailer visibility and the video to play live here next to the movie, and are changed only
     * through copy inside update.
     */
    private val _detailState: MutableStateFlow<DetailUiState>

    // ── Cache stats ───────────────────────────────────────────────────────────
    private val _cacheStats: MutableStateFlow<CacheStats>

    /**
     * Holds the URL as WebsiteClient reports it after saving or resetting, not the raw text the
     * user typed.
     */
    private val _serverBaseUrl: MutableStateFlow<String>

    /**
     * Human-readable progress or error text for the server settings screen.
     */
    private val _serverTestStatus: MutableStateFlow<String?>
    /**
     * Kept so that each new check can cancel the one still running, and a late result cannot
     * overwrite newer state.
     */
    private var updateCheckJob: Job? = null

    // Version code of the update the user dismissed; silent checks don't show it again
    private var dismissedUpdateVersionCode: Int? = null

    // ── Trailer / Video playback ──────────────────────────────────────────────

    fun showTrailer(trailer: VideoDto? = null) {
        // An explicit trailer wins over the movie's primaryTrailer. If neither exists, the player
        // is still made visible with playingVideo set to null.
        val target = trailer ?: _detailState.value.movie?.primaryTrailer
        _detailState.update { it.copy(isTrailerVisible = true, playingVideo = target) }
    }

    fun dismissTrailer() {
        // Only visibility is reset, so playingVideo keeps the last video until showTrailer
        // replaces it.
        _detailState.update { it.copy(isTrailerVisible = false) }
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
                dialogVisible = true,
                phase = AppUpdatePhase.Checking,
                message = "Checking updates.example...",
                forceDialog = true
            )
        }

        updateCheckJob = viewModelScope.launch {
            try {
                when (val result = getUpdateManager().checkForUpdate()) {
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
                                dialogVisible = showDialog,
                                phase = AppUpdatePhase.Available(manifest),
                                message = "New update v${manifest.latestVersionName} available!",
                                forceDialog = !silent
                            )
                        }
                    }
                    is UpdateCheckResult.UpToDate -> {
                        // This replaces any earlier state. In a silent check it also hides a
                        // dialog that may have been visible.
                        _updateUiState.value = AppUpdateUiState(
                            dialogVisible = !silent,
                            phase = AppUpdatePhase.UpToDate("2.4", 6),
                            message = "Latest version v2.4 installed.",
                            forceDialog = !silent
                        )
                    }
                    is UpdateCheckResult.Error -> {
                        // A silent check that fails leaves the current update state untouched.
                        if (!silent) {
                            _updateUiState.value = AppUpdateUiState(
                                dialogVisible = true,
                                phase = AppUpdatePhase.Failed(result.message),
                                message = "Error: ${result.message}",
                                forceDialog = true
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
                        dialogVisible = true,
                        phase = AppUpdatePhase.Failed(message),
                        message = "Error: $message",
                        forceDialog = true
                    )
                }
            }
        }
    }

}
