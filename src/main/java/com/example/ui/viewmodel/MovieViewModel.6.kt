/*
 * Drives a media search screen through one state flow. executeSearch cancels any running search
 * and fills the results from one of three sources: a curated category, a genre feed or a text
 * query. loadMoreSearchResults then appends later query pages. Both read the current
 * SearchUiState, write it back by copying it through update, and drop duplicates by mediaKey. A
 * new search resets paging to page 1, and loading more needs a finished search that left
 * hasMorePages true.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.MediaFilter
import com.example.data.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MovieRepository(application)

/**
 * Every change goes through update with copy, so each writer replaces only the fields it names,
 * based on the latest value.
 */
private val _searchState = MutableStateFlow(SearchUiState())

    /**
     * Holds the running executeSearch coroutine so the next call can cancel it before starting its
     * own.
     */
    private var searchJob: Job? = null
/**
 * Reads searchType from the live state rather than a captured value, and fetches page 1 of TV
 * results only when it is "SERIES", otherwise page 1 of movies.
 */
private suspend fun pageData(vm: MovieViewModel, q: String) = if (vm._searchState.value.searchType == "SERIES") vm.repository.searchTvPage(q, 1) else vm.repository.searchMoviesPage(q, 1)

    private fun executeSearch(query: String) {
        searchJob?.cancel()
        val genreId = _searchState.value.selectedGenreId
        val category = _searchState.value.selectedCategory

        // With no query, genre or category there is nothing to fetch, so results are cleared and
        // paging is disabled without launching a coroutine.
        if (query.isBlank() && genreId == null && category == null) {
            _searchState.update { it.copy(searchResults = emptyList(), isSearching = false, isLoadingMore = false, currentPage = 1, hasMorePages = false) }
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
                            searchResults = filteredList, 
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
                            searchResults = results, 
                            isSearching = false, 
                            currentPage = 1,
                            hasMorePages = results.isNotEmpty()
                        ) 
                    }
                    return@launch
                }

                // 3. Standard Interactive Search
                val response = when (curType) {
                    "MOVIES" -> repository.searchMoviesPage(query, 1)
                    "SERIES" -> repository.searchTvPage(query, 1)
                    else -> coroutineScope { pageData(this@MovieViewModel, query) }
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
                        searchResults = finalMedia, 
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
                _searchState.update { it.copy(isSearching = false, searchResults = emptyList(), currentPage = 1, hasMorePages = false) }
            }
        }
    }

    fun loadMoreSearchResults() {
        val state = _searchState.value
        if (state.isSearching || state.isLoadingMore || !state.hasMorePages) return
        // Do not paginate non-query curated showcases or discover selections
        if (state.query.isBlank() && state.selectedGenreId == null) return

        val nextPage = state.currentPage + 1

        // Set before launching, so a second call arriving before the coroutine runs is rejected by
        // the guard above.
        _searchState.update { it.copy(isLoadingMore = true) }
        viewModelScope.launch {
            // Passes the snapshot taken above, so the next page uses the query, type and genre
            // seen at call time.
            loadMoreSearchPage(state, this@MovieViewModel, nextPage)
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
                val mMov = mov.await()
                val mTv = tv.await()
                val mixed = mMov.items + mTv.items
                if (genreId != null) mixed.filter { it.genreIds?.contains(genreId) == true } else mixed
            }
        }
        
        // Appends to the results as they are now, not to the snapshot; distinctBy keeps the first
        // occurrence, so an item already shown stays in place and its repeat is dropped.
        val combined = (vm._searchState.value.searchResults + filteredItems).distinctBy { it.mediaKey }
        
        // The ALL tab has no single hasMore, so paging continues while the merged, filtered page
        // is non-empty; a page whose items all fail the genre filter ends paging.
        vm._searchState.update { 
            it.copy(
                searchResults = combined, 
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
}
