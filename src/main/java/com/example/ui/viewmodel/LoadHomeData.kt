/*
 * Loads the home screen state in stages. Unless refreshing, a cached snapshot is shown first; then
 * a fast website bundle is fetched, and then the full app bundle, which wins when it is present. A
 * failure, or both bundles coming back null, falls back to resetHomeState. The local flag
 * homeDataShown is set only by the cache step. It decides whether the loading state is shown up
 * front and whether a reset keeps or empties the sections.
 */
package com.example.ui.viewmodel

import com.example.data.repository.AppHomeBundle

import java.util.concurrent.CancellationException

import kotlin.collections.emptyList
import kotlin.collections.emptyMap
import kotlin.collections.emptySet

import kotlinx.coroutines.flow.update

internal suspend fun MovieViewModel.loadHomeData(forceRefresh: Boolean) {
    var homeDataShown = false
    // A forced refresh never reads the cache, so no cached sections are applied first.
    if (!forceRefresh) {
        val cacheBundle = repository.getCachedHomeBundleSnapshot()
        if (cacheBundle != null) {
            applyHomeBundleToState(cacheBundle, allowOverwrite = false)
            homeDataShown = true
        }
    }
    // Without cached data, loading is flagged and paging bookkeeping is cleared, while the section
    // lists themselves are left as they are until a result arrives.
    if (!homeDataShown) {
        _homeState.update {
            it.copy(
                isLoading = true,
                trendingError = null,
                sectionPages = emptyMap(),
                loadingSections = emptySet(),
                exhaustedSections = emptySet(),
            )
        }
    }
    // Keeps already shown data; otherwise clears every section and reports the failure.
    fun resetHomeState() {
        if (homeDataShown) {
            _homeState.update { it.copy(isLoading = false) }
        } else {
            _homeState.update {
                it.copy(
                    isLoading = false,
                    featuredItem = null,
                    trendingMovies = emptyList(),
                    trendingTv = emptyList(),
                    airingToday = emptyList(),
                    nowPlayingMovies = emptyList(),
                    upcomingMovies = emptyList(),
                    popularMovies = emptyList(),
                    topRatedMovies = emptyList(),
                    popularTv = emptyList(),
                    topRatedTv = emptyList(),
                    newestMovies = emptyList(),
                    newestTv = emptyList(),
                    moFacebookMovies = emptyList(),
                    moFacebookTv = emptyList(),
                    popularAnime = emptyList(),
                    topRatedAnime = emptyList(),
                    koreanDramas = emptyList(),
                    documentaries = emptyList(),
                    kidsContent = emptyList(),
                    recentlyAddedMovies = emptyList(),
                    recentlyAddedTv = emptyList(),
                    recommendations = emptyList(),
                    sectionPages = emptyMap(),
                    loadingSections = emptySet(),
                    exhaustedSections = emptySet(),
                    trendingError = "Not Found",
                )
            }
        }
    }
    try {
        val fastBundle: AppHomeBundle? = repository.fetchFastWebsiteHomeBundle(forceRefresh = forceRefresh)
        // The fast bundle is applied with allowOverwrite = false and kept in fastBundle for reuse
        // if the full bundle comes back null.
        fastBundle?.let { applyHomeBundleToState(it, allowOverwrite = false) }
        // When this returns null, the fast bundle is reapplied with allowOverwrite = true; only
        // when both are null is the state reset.
        val bundle: AppHomeBundle? = repository.fetchAppHomeBundle("day", forceRefresh = forceRefresh)
        if (bundle != null) {
            applyHomeBundleToState(bundle, allowOverwrite = true)
        } else if (fastBundle != null) {
            applyHomeBundleToState(fastBundle, allowOverwrite = true)
        } else {
            resetHomeState()
        }
        // Runs only after a bundle was applied or the state was reset without an exception.
        refreshCacheStats()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops, instead of being handled as a load
        // failure that resets the state.
        throw e
    } catch (e: Exception) {
        // Any other exception resets the state the same way as two null bundles, and
        // refreshCacheStats is skipped.
        resetHomeState()
    }
}
