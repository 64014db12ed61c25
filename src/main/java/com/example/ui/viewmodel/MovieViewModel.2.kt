/*
 * Holds the home screen's state in one StateFlow of HomeUiState, changed only through atomic
 * update calls so that concurrent coroutines merge their changes instead of overwriting each
 * other. Category selection and category shelves share the categoryShelfItems map: background
 * shelf fetches fill it, and a selection reuses a non-empty entry before fetching. Loading and
 * loaded id sets keep a shelf from being fetched twice at once, while the selection fetch is a
 * single job that each new selection cancels. The theme choice is stored in shared preferences;
 * watchlist filter and sort live only in memory.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.HomeCategoryItem
import com.example.data.repository.MovieRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    val repository = MovieRepository(application)
    private val prefs = application.getSharedPreferences("elegent_prefs", Context.MODE_PRIVATE)

    /**
     * A missing key yields DARK's name, and a stored name that matches no ThemeMode makes valueOf
     * throw, which falls back to DARK.
     */
    private val _themeMode = MutableStateFlow(
        try {
            ThemeMode.valueOf(prefs.getString("theme_mode", ThemeMode.DARK.name) ?: ThemeMode.DARK.name)
        } catch (e: Exception) {
            ThemeMode.DARK
        }
    )
    fun setThemeMode(mode: ThemeMode) {
        // The flow changes first, and apply() writes the preference asynchronously, so this call
        // does not block.
        _themeMode.value = mode
        prefs.edit().putString("theme_mode", mode.name).apply()
    }

    private val _homeState = MutableStateFlow(HomeUiState(isLoading = true))
    // Limits how many background category-shelf fetches run at the same time.
    private val categoryShelfSemaphore = Semaphore(4)
    // The in-flight fetch for the selected category; cancelled when another selection is made.
    private var homeCategoryJob: Job? = null

    private val _watchlistFilter = MutableStateFlow(WatchlistFilter.ALL)
    private val _watchlistSort = MutableStateFlow(WatchlistSort.RECENT)

    fun setWatchlistFilter(filter: WatchlistFilter) { _watchlistFilter.value = filter }

    fun setWatchlistSort(sort: WatchlistSort) { _watchlistSort.value = sort }

    /**
     * The index is recorded at once so the UI shows the choice while the window loads in a
     * coroutine; each call starts its own load.
     */
    fun setTrendingWindowIndex(index: Int) {
        _homeState.update { it.copy(trendingWindowIndex = index) }
        viewModelScope.launch {
            loadTrendingWindow(index, taskScope = this)
        }
    }

    fun setHomeTab(tab: String) {
        _homeState.update { it.copy(homeTab = tab) }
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
                it.copy(selectedCategory = null, categoryMovies = emptyList(), isCategoryLoading = false)
            }
            return
        }
        val cached = _homeState.value.categoryShelfItems[category.id]
        // An empty cached list, such as one left by a failed shelf fetch, counts as a miss, so the
        // category is fetched again.
        if (!cached.isNullOrEmpty()) {
            _homeState.update {
                it.copy(selectedCategory = category, categoryMovies = cached, isCategoryLoading = false)
            }
            return
        }
        _homeState.update { it.copy(selectedCategory = category, isCategoryLoading = true) }
        homeCategoryJob = viewModelScope.launch {
            try {
                // This call does not take a categoryShelfSemaphore permit, so a selection is
                // fetched at once even while four shelf fetches hold permits.
                val items = repository.getCategoryShowcaseMedia(category)
                // The result also fills the shelf cache and marks the shelf loaded, so
                // ensureCategoryShelfLoaded skips it later.
                _homeState.update {
                    it.copy(
                        categoryMovies = items,
                        categoryShelfItems = it.categoryShelfItems + (category.id to items),
                        loadedCategoryShelfIds = it.loadedCategoryShelfIds + category.id,
                        isCategoryLoading = false
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation out of the generic handler below, which would
                // otherwise clear categoryMovies for the newer selection.
                throw e
            } catch (e: Exception) {
                _homeState.update { it.copy(categoryMovies = emptyList(), isCategoryLoading = false) }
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
                    repository.getCategoryShowcaseMedia(category, forceReload = forceReload)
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

}
