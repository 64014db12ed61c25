/*
 * The watchlist page with the real view model and two accounts on the stub server: filter, sort,
 * watched and remove from the row; sharing two selected entries with another account (and a
 * wrong id's error), which that account then saves and dismisses from its shared-with-me list.
 */
package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performSemanticsAction
import com.example.awaitUntil
import com.example.data.model.MediaFilter
import com.example.screenshot
import com.example.stubViewModel
import com.example.ui.theme.CineHubTheme
import com.example.ui.viewmodel.WatchlistSort
import com.example.waitForTag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatchlistScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()
    private val keys get() = vm.watchlistItems.value.map { it.mediaKey }

    /** Bookmarks the first [count] popular movies: 111 (7.3), 112 (6.8), 110 (7.0). */
    private fun bookmark(count: Int) = runBlocking {
        vm.repository.getMoviesPage(0, 1, MediaFilter()).items.take(count).forEach { vm.repository.toggleWatchlist(it) }
    }

    private fun show() = compose.setContent { CineHubTheme { WatchlistScreen(vm, { _, _ -> }, {}) } }

    @Test fun filterSortWatchedAndRemoveFromTheRow() {
        bookmark(3)
        show()
        awaitUntil { keys.size == 3 }
        compose.onNodeWithTag("watchlist_watched_movie_110").performClick()
        awaitUntil { vm.watchlistItems.value.single { it.mediaKey == "movie_110" }.isWatched }
        compose.onNodeWithTag("watchlist_filter_WATCHED").performClick()
        awaitUntil { keys == listOf("movie_110") }
        compose.onNodeWithTag("watchlist_filter_ALL").performClick()
        compose.onNodeWithTag("watchlist_sort").performClick()
        awaitUntil { vm.watchlistSort.value == WatchlistSort.RATING && keys == listOf("movie_111", "movie_110", "movie_112") }
        compose.screenshot("watchlist_screen")
        compose.onNodeWithTag("watchlist_remove_movie_112").performClick()
        awaitUntil { keys == listOf("movie_111", "movie_110") }
    }

    @Test fun sharedEntriesReachTheOtherAccountWhichSavesAndDismissesThem() {
        val email = "ann${System.nanoTime()}@example.org"
        val annId = runBlocking {
            vm.repository.registerUser("Ann", email, "secret1").user!!.publicId.also { vm.repository.signOutUser(); vm.repository.continueAsGuest("Bob") }
        }
        bookmark(2)
        show()
        awaitUntil { keys.size == 2 }
        compose.onNodeWithTag("watchlist_item_movie_111").performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithTag("watchlist_item_movie_112").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithTag("watchlist_share_selected").performClick()
        compose.onNodeWithTag("share_target").performTextInput("nobody")
        compose.onNodeWithTag("share_send").performClick()
        compose.waitForTag("share_error")
        compose.onNodeWithTag("share_target").performTextReplacement(annId)
        compose.onNodeWithTag("share_send").performClick()
        awaitUntil { vm.sharedWatchlistState.value.shareSuccessMessage != null }
        assertEquals("Shared 2 title(s) with Ann.", vm.sharedWatchlistState.value.shareSuccessMessage)

        runBlocking { vm.repository.loginUser(email, "secret1") }
        compose.onNodeWithTag("watchlist_tab_shared").performClick()
        awaitUntil { vm.sharedWatchlistState.value.items.size == 2 }
        val (first, second) = vm.sharedWatchlistState.value.items
        compose.waitForTag("shared_save_${first.shareId}")
        compose.onNodeWithTag("shared_save_${first.shareId}").performClick()
        awaitUntil { "movie_${first.mediaId}" in vm.watchlistMediaKeys.value }
        compose.onNodeWithTag("shared_dismiss_${second.shareId}").performClick()
        awaitUntil { vm.sharedWatchlistState.value.items.map { it.shareId } == listOf(first.shareId) }
    }
}
