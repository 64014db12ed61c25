/*
 * The whole app through MainActivity on the stub server: a signed-out start shows the sign-in
 * page; continuing as guest lands on Home with the stub's rows; a title's detail adds it to the
 * watchlist, back returns to Home, and the Watchlist tab shows the title. On a phone-sized screen,
 * the Watchlist tab shares two selected entries with another account (after a wrong id's error),
 * which that account then saves and dismisses from its shared-with-me list.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.example.data.model.MediaFilter
import com.example.ui.viewmodel.MovieViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun waitFor(tag: String) = compose.waitUntil(20_000) { compose.onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun guestReachesHomeOpensATitleAndFindsItInTheWatchlist() {
        stubRepository()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("auth_screen")
            compose.onNodeWithTag("auth_guest").performClick()
            waitFor("home_hero")
            scenario.onActivity { saveScreenshot(it, "home") }

            compose.onNodeWithTag("home_hero_play").performClick()
            waitFor("detail_title")
            compose.onNodeWithTag("detail_title").assertExists()
            compose.onNodeWithText("Now Showing Tonight", useUnmergedTree = true).assertExists()
            compose.onNodeWithTag("detail_watchlist_toggle").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("In Watchlist")).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity { saveScreenshot(it, "detail") }
            compose.onNodeWithTag("detail_back").performClick()
            waitFor("home_list")

            compose.onNodeWithTag("nav_item_watchlist").performClick()
            waitFor("watchlist_item_movie_111")
            scenario.onActivity { saveScreenshot(it, "watchlist") }
        }
    }

    @Config(qualifiers = "w400dp-h860dp")
    @Test fun watchlistEntriesSharedWithAnotherAccountAreSavedAndDismissedThere() {
        val repository = stubRepository()
        val email = "ann${System.nanoTime()}@example.org"
        val annId = runBlocking {
            repository.registerUser("Ann", email, "secret1").user!!.publicId.also {
                repository.signOutUser()
                repository.continueAsGuest("Bob")
                // The first two popular movies: 111 and 112.
                repository.getMoviesPage(0, 1, MediaFilter()).items.take(2).forEach { repository.toggleWatchlist(it) }
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var vm: MovieViewModel
            scenario.onActivity { vm = ViewModelProvider(it)[MovieViewModel::class.java] }
            waitFor("nav_item_watchlist")
            compose.onNodeWithTag("nav_item_watchlist").performClick()
            waitFor("watchlist_item_movie_112")
            compose.onNodeWithTag("watchlist_item_movie_111").performSemanticsAction(SemanticsActions.OnLongClick)
            compose.onNodeWithTag("watchlist_item_movie_112").performSemanticsAction(SemanticsActions.OnClick)
            compose.onNodeWithTag("watchlist_share_selected").performClick()
            compose.onNodeWithTag("share_send").assertIsNotEnabled()
            compose.onNodeWithTag("share_target").performTextInput("nobody")
            compose.onNodeWithTag("share_send").performClick()
            waitFor("share_error")
            compose.onNodeWithTag("share_target").performTextReplacement(annId)
            compose.onNodeWithTag("share_note").performTextInput("Both are great")
            compose.onNodeWithTag("share_send").performClick()
            waitFor("share_result")
            compose.onNodeWithTag("share_result").assertTextEquals("Shared 2 title(s) with Ann.")
            compose.onNodeWithText("Close").performClick()

            runBlocking { vm.repository.loginUser(email, "secret1") }
            compose.onNodeWithTag("watchlist_tab_shared").performClick()
            awaitUntil { vm.sharedWatchlistState.value.items.size == 2 }
            val (first, second) = vm.sharedWatchlistState.value.items
            assertEquals("Both are great", second.note)
            waitFor("shared_save_${first.shareId}")
            compose.onNodeWithTag("shared_save_${first.shareId}").performClick()
            awaitUntil { "movie_${first.mediaId}" in vm.watchlistMediaKeys.value }
            compose.onNodeWithTag("shared_dismiss_${second.shareId}").performClick()
            awaitUntil { vm.sharedWatchlistState.value.items.map { it.shareId } == listOf(first.shareId) }
        }
    }
}
