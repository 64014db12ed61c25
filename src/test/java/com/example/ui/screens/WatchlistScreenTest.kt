/*
 * The watchlist page with the real view model on the stub server: filter, sort, watched and remove
 * from the row. Sharing between accounts is tested through MainActivity (MainActivityTest).
 */
package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.awaitUntil
import com.example.data.model.MediaFilter
import com.example.screenshot
import com.example.stubViewModel
import com.example.ui.theme.CineHubTheme
import com.example.ui.viewmodel.WatchlistSort
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Seeds the watchlist through the repository before composing WatchlistScreen. It then drives the
 * watched, filter, sort and remove controls through per-item test tags. After each step it checks
 * the ordered mediaKeys of vm.watchlistItems. Because every check reads that list, the test covers
 * the filtering and sorting the view model applies for the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchlistScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()
    /**
     * A getter, so each read sees the flow's current value, which awaitUntil needs for polling.
     */
    private val keys get() = vm.watchlistItems.value.map { it.mediaKey }

    /** Bookmarks the first [count] popular movies: 111 (7.3), 112 (6.8), 110 (7.0). */
    private fun bookmark(count: Int) = runBlocking {
        vm.repository.getMoviesPage(0, 1, MediaFilter()).items.take(count).forEach { vm.repository.toggleWatchlist(it) }
    }

    private fun show() = compose.setContent { CineHubTheme { WatchlistScreen(vm, { _, _ -> }, {}) } }

    @Test fun filterSortWatchedAndRemoveFromTheRow() {
        // Seeded before the screen is composed, so the wait below only needs all three entries to
        // arrive.
        bookmark(3)
        show()
        awaitUntil { keys.size == 3 }
        compose.onNodeWithTag("watchlist_watched_movie_110").performClick()
        awaitUntil { vm.watchlistItems.value.single { it.mediaKey == "movie_110" }.isWatched }
        compose.onNodeWithTag("watchlist_filter_WATCHED").performClick()
        // The WATCHED filter leaves only movie_110, the one just marked.
        awaitUntil { keys == listOf("movie_110") }
        compose.onNodeWithTag("watchlist_filter_ALL").performClick()
        compose.onNodeWithTag("watchlist_sort").performClick()
        // One click on the sort control sets RATING, which orders by rating from highest: 111
        // (7.3), 110 (7.0), 112 (6.8).
        awaitUntil { vm.watchlistSort.value == WatchlistSort.RATING && keys == listOf("movie_111", "movie_110", "movie_112") }
        compose.screenshot("watchlist_screen")
        compose.onNodeWithTag("watchlist_remove_movie_112").performClick()
        // After 112 is removed, the other two keep their rating order.
        awaitUntil { keys == listOf("movie_111", "movie_110") }
    }
}
