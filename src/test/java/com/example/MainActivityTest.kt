/*
 * The whole app through MainActivity on the stub server: a signed-out start shows the sign-in
 * page; continuing as guest lands on Home with the stub's rows; a title's detail adds it to the
 * watchlist, back returns to Home, and the Watchlist tab shows the title.
 */
package com.example

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
}
