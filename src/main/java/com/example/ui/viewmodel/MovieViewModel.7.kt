/*
 * Loads movie or TV details through a MovieRepository and publishes them as UI state in
 * MutableStateFlows that this class owns. loadMediaDetails is the entry point. It cancels any
 * earlier detail load, fetches the details and the watchlist flag, and for a series chains into
 * loadSeasonEpisodes with a chosen season. Season loads update a separate episodes state, so a
 * screen can switch seasons without reloading the details. Both paths call refreshCacheStats after
 * a successful fetch.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.MovieRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = application.applicationContext

    /**
     * A new repository is built for each ViewModel instance, using the application context so that
     * it does not hold an Activity.
     */
    val repository = MovieRepository(
        api = ApiClient.service,
        context = context,
        drmValidator = DrmValidator()
    )

    // Define State holders
    private val _detailState = MutableStateFlow(DetailUiState())
    private val _seasonEpisodesState = MutableStateFlow(SeasonEpisodesUiState())
    /**
     * Records the id of the most recent detail request. It is written before the coroutine starts.
     */
    private val _activeDetailMediaId = MutableStateFlow(0)

    /**
     * Holds the in-flight detail load so that a newer request can cancel it.
     */
    private var detailLoadJob: Job? = null

    fun loadMediaDetails(id: Int, isTv: Boolean, preferredSeason: Int? = null, forceRefresh: Boolean = false) {
        // Cancelling first keeps a slower, stale response from overwriting the state of the media
        // now requested.
        detailLoadJob?.cancel()
        _activeDetailMediaId.value = id

        detailLoadJob = viewModelScope.launch {
            // Clears the old data at once, so the screen never shows the previous title while
            // loading.
            _detailState.update { it.copy(data = null, isLoading = true, error = null, isTv = isTv) }
            try {
                val details = if (isTv) {
                    repository.getTvDetails(id, forceRefresh = forceRefresh)
                } else {
                    repository.getMovieDetails(id, forceRefresh = forceRefresh)
                }

                if (details != null) {
                    val inWatchlist = repository.isInWatchlist(details.id, isTv)
                    val historyEntry = repository.getWatchHistorySnapshot(details.id)

                    _detailState.update {
                        it.copy(
                            data = details,
                            isLoading = false,
                            error = null,
                            isInWatchlist = inWatchlist,
                            activeTrailer = details.primaryTrailer,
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
                            _seasonEpisodesState.update { it.copy(seriesId = details.id, seasonNumber = 1, isLoading = false, episodes = emptyList(), error = null) }
                        }
                    }
                    refreshCacheStats()
                } else {
                    _detailState.update { it.copy(data = null, isLoading = false, error = "Not Found", isTv = isTv) }
                    _seasonEpisodesState.update { it.copy(seriesId = id, seasonNumber = 1, isLoading = false, episodes = emptyList(), error = "Not Found") }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from a newer request is not reported as "Not
                // Found".
                throw e
            } catch (e: Exception) {
                // Any other failure is shown as "Not Found". The isTv flag keeps the value set
                // when loading began.
                _detailState.update { it.copy(data = null, isLoading = false, error = "Not Found") }
            }
        }
    }

    fun loadSeasonEpisodes(seriesId: Int, seasonNumber: Int, forceRefresh: Boolean = false) {
        // Season numbers of zero or below become 1, so 0 and -2 both load season 1.
        val safeSeasonNumber = if (seasonNumber <= 0) 1 else seasonNumber
        _seasonEpisodesState.update { it.copy(seriesId = seriesId, seasonNumber = safeSeasonNumber, isLoading = true, error = null) }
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

}
