/*
 * Holds the movie list screen state in one MutableStateFlow and fills it from MovieRepository, one
 * page at a time. Changing the category or filter clears the items and starts a fresh first-page
 * load. loadMoviesData cancels any earlier first-page load, so only the newest one writes its
 * result. loadMoreMovies appends the next page only when nothing is loading and more pages remain,
 * and it merges the results by id.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.MediaFilter
import com.example.data.repository.MovieRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the running first-page load so that the next call can cancel it.
     */
    private var moviesLoadJob: Job? = null
    private val _moviesState = MutableStateFlow(MoviesUiState())
    internal val repository = MovieRepository()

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

}
