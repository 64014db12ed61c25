/*
 * What the Home, Movies and Series screens decide on their own, with the real view model on the
 * stub server: which rows show, which title a click opens, that a tab change reloads and that a
 * bookmark toggles the watchlist.
 */
package com.example.ui.screens

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.activity.ComponentActivity
import com.example.awaitUntil
import com.example.screenshot
import com.example.stubViewModel
import com.example.ui.theme.CineHubTheme
import com.example.waitForTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Composes each browse screen over a view model from stubViewModel and drives it by test tags. The
 * ids passed to the screens' open callbacks are captured in a field or in locals, so clicks can be
 * checked without navigation. The home test expects the hero to be title 111 as a movie, and
 * expects the TV tab to remove the movie row. The movies test switches to the tab at index 2 and
 * finds card 113 there, and the series test opens card 201.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrowseScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()
    /**
     * Set by the home screen's open callback to id paired with isTv, and stays null until a click.
     */
    private var opened: Pair<Int, Boolean>? = null

    @Test fun homeShowsTheStubRowsOpensTheHeroAndNarrowsToSeries() {
        compose.setContent { CineHubTheme { HomeScreen(vm, { id, tv -> opened = id to tv }, {}, {}, {}, {}) } }
        compose.waitForTag("home_hero")
        compose.screenshot("home_screen")
        compose.onNodeWithTag("home_hero_play").performClick()
        // The hero's play button opens title 111 with isTv false.
        assertEquals(111 to false, opened)
        // performScrollToNode fails if the lazy list never holds a node with that tag, so this
        // also asserts that the movie row exists.
        compose.onNodeWithTag("home_list").performScrollToNode(hasTestTag("home_row_Trending Movies"))
        compose.onNodeWithTag("home_tab_TV").performClick()
        compose.onNodeWithTag("home_list").performScrollToNode(hasTestTag("home_row_Trending Series"))
        // After the tab switch the movie row must be absent from the tree, not merely off screen.
        compose.onNodeWithTag("home_row_Trending Movies").assertDoesNotExist()
    }

    @Test fun moviesTabReloadsAndTheBookmarkTogglesTheWatchlist() {
        var openedId: Int? = null
        compose.setContent { CineHubTheme { MoviesScreen(vm, { openedId = it }, {}, {}, {}, {}) } }
        compose.waitForTag("movie_card_111")
        compose.screenshot("movies_screen")
        // The tab at index 2 loads a different list, so the wait below is for card 113, which the
        // first tab's wait did not need.
        compose.onNodeWithTag("movies_tab_2").performClick()
        compose.waitForTag("movie_card_113")
        compose.onNodeWithTag("movie_card_113").performClick()
        assertEquals(113, openedId)
        compose.onNodeWithTag("watchlist_toggle_113").performClick()
        // Watchlist keys for movies use the "movie_" prefix plus the id.
        awaitUntil { "movie_113" in vm.watchlistMediaKeys.value }
    }

    @Test fun seriesCardOpensTheSeries() {
        var openedId: Int? = null
        compose.setContent { CineHubTheme { SeriesScreen(vm, { openedId = it }, onSearchClick = {}, onSettingsClick = {}) } }
        compose.waitForTag("movie_card_201")
        compose.screenshot("series_screen")
        compose.onNodeWithTag("movie_card_201").performClick()
        assertTrue(openedId == 201)
    }
}
