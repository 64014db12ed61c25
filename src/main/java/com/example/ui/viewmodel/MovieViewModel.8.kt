/*
 * Sends watchlist, watched-status, watch-progress and history actions to the repository, each in
 * its own viewModelScope coroutine. _detailState holds the selected title and its isTv flag, and
 * _seasonEpisodesState holds the loaded season's episodes; both are read to pick the target and
 * fill in episode details. After a watchlist change, the detail state's isInWatchlist is updated
 * only when the changed title is the one on screen. repository must be assigned before any action
 * runs.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.EpisodeDto
import com.example.data.model.MovieDto
import com.example.data.repository.MovieRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
     * action below depends on it being set first.
     */
    private lateinit var repository: MovieRepository

    // Selected Movie detail state
    private val _detailState = MutableStateFlow(DetailUiState())

    // Episodes of the currently loaded season
    private val _seasonEpisodesState = MutableStateFlow(SeasonEpisodesUiState())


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
                episodeName = episode?.name,
                addedSeconds = addedSeconds,
                totalEpisodeSeconds = episode?.runtime,
                markFinished = markCompleted,
                exactPosition = exactPositionSec,
                exactDuration = exactDurationSec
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
}
