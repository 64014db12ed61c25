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

internal suspend fun MovieViewModel.loadHomeDataCoroutine(forceRefresh: Boolean) {
    var homeDataShown = false
    // A forced refresh never reads the cache, so no cached sections are applied first.
    if (!forceRefresh) {
        val cacheBundle = repository.getCachedHomeBundleSnapshot()
        if (cacheBundle != null) {
            applyHomeBundleToState(cacheBundle, isFinal = false)
            homeDataShown = true
        }
    }
    // Without cached data, loading is flagged and an earlier error cleared, while the section
    // lists themselves are left as they are until a result arrives.
    if (!homeDataShown) {
        _homeState.update { it.copy(isLoading = true, error = null) }
    }
    // Keeps already shown data; otherwise clears every section and reports the failure.
    fun resetHomeState() {
        if (homeDataShown) {
            _homeState.update { it.copy(isLoading = false) }
        } else {
            // Every section starts empty again; the chosen tab and trending window stay.
            _homeState.update {
                HomeUiState(isLoading = false, error = "Not Found", activeHomeTab = it.activeHomeTab, trendingWindowIndex = it.trendingWindowIndex)
            }
        }
    }
    try {
        val fastBundle: AppHomeBundle? = repository.fetchFastWebsiteHomeBundle(forceRefresh = forceRefresh)
        // The fast bundle is applied with isFinal = false and kept in fastBundle for reuse
        // if the full bundle comes back null.
        fastBundle?.let { applyHomeBundleToState(it, isFinal = false) }
        // When this returns null, the fast bundle is reapplied with isFinal = true; only
        // when both are null is the state reset.
        val bundle: AppHomeBundle? = repository.fetchAppHomeBundle("day", forceRefresh = forceRefresh)
        if (bundle != null) {
            applyHomeBundleToState(bundle, isFinal = true)
        } else if (fastBundle != null) {
            applyHomeBundleToState(fastBundle, isFinal = true)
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
