/*
 * Holds the state behind a TV-series library screen and a search screen, and exposes the actions
 * those screens call. Series loading goes through MovieRepository: a full reload fetches genres
 * and page 1, and later calls append further pages to the same list. Every series action reads and
 * writes the shared `_seriesState`, so loading and paging flags decide which calls may run. Search
 * actions store the query and filters in `_searchState`, then either run a search at once or send
 * the query through a debounced flow.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.HomeCategoryItem
import com.example.data.model.MediaFilter
import com.example.data.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MovieRepository(application)

    private val _seriesState = MutableStateFlow(SeriesUiState())

    private val _searchState = MutableStateFlow(SearchUiState())
    /**
     * Only feeds the debounce pipeline and holds just the raw query text, while `_searchState`
     * carries the query and all its filters.
     */
    private val searchQueryFlow = MutableStateFlow("")

    /**
     * Kept so a new full reload can cancel the previous one. Page-append jobs are not stored here.
     */
    private var seriesLoadJob: Job? = null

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


}
