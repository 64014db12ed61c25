/*
 * The detail page with the real view model on the stub server: a movie's title, cast and similar
 * titles and its watchlist toggle; a series' season switch and episode marks; Play opening the web
 * player on the embed page, whose bridge reports progress into watch history; the next episode
 * reporting as itself; closing the player ending its WebView and giving back the system bars; the
 * trailer sheet.
 */
package com.example.ui.screens

import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.awaitUntil
import com.example.screenshot
import com.example.stubViewModel
import com.example.ui.components.CineHubWatchBridge
import com.example.ui.theme.CineHubTheme
import com.example.waitForTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Composes MovieDetailScreen for one id and kind per test, drives it by test tags, and reads
 * results from the view model's state flows. Player tests go through playEpisode2, which opens
 * episode 2 of series 201 in whatever season the screen selected. They then find the WebView in
 * the activity's view tree and fetch the object registered as CineHubBridge. Calling
 * onVideoProgress on it directly stands in for the embed page's reports. Results are awaited in
 * currentDetailWatchHistory or in currentSeriesWatchedEpisodes, which is keyed by season and
 * episode number.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MovieDetailScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()

    /**
     * Every other screen argument is fixed and every callback is a no-op, so only id and isTv vary
     * between tests.
     */
    private fun show(id: Int, isTv: Boolean) = compose.setContent {
        CineHubTheme { MovieDetailScreen(id, isTv, null, 1, false, {}, vm, {}, { _, _ -> }) }
    }

    /**
     * All detail content sits in the lazy list tagged detail_list, and nodes below the fold are
     * not composed until scrolled to, so checks on them need this first.
     */
    private fun scrollTo(tag: String) = compose.onNodeWithTag("detail_list").performScrollToNode(hasTestTag(tag))

    /**
     * Depth-first walk of the view hierarchy that returns the first WebView met, or null when none
     * is found.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test fun movieShowsCastAndSimilarTitlesAndTogglesTheWatchlist() {
        show(101, false)
        compose.waitForTag("detail_title")
        compose.screenshot("detail_screen")
        compose.onNodeWithTag("detail_watchlist_toggle").performClick()
        awaitUntil { "movie_101" in vm.watchlistMediaKeys.value }
        scrollTo("detail_cast")
        compose.onNodeWithTag("detail_cast").assertExists()
        scrollTo("detail_similar")
        // useUnmergedTree reaches a tag on a node whose semantics are merged into a parent.
        compose.onNodeWithTag("movie_card_104", useUnmergedTree = true).assertExists()

        scrollTo("detail_trailer")
        compose.onNodeWithTag("detail_trailer").performClick()
        compose.waitForTag("trailer_play")
        assertEquals("ih-trailer", vm.detailState.value.selectedTrailer?.key)
    }

    @Test fun seriesSwitchesSeasonAndMarksAnEpisodeWatched() {
        show(201, true)
        compose.waitForTag("detail_title")
        scrollTo("detail_season_1")
        compose.onNodeWithTag("detail_season_1").performClick()
        // Waiting on both the selected season and its three episodes keeps the test from acting on
        // the list of the previously selected season.
        awaitUntil { vm.seasonEpisodesState.value.selectedSeasonNumber == 1 && vm.seasonEpisodesState.value.episodes.size == 3 }
        scrollTo("detail_episode_watched_2")
        compose.onNodeWithTag("detail_episode_watched_2").performClick()
        // Watched episodes are keyed by (season, episode) pairs, here season 1, episode 2.
        awaitUntil { (1 to 2) in vm.currentSeriesWatchedEpisodes.value.keys }
    }

    /** Opens the player on episode 2 of series 201; gives its season and WebView. */
    private fun playEpisode2(): Pair<Int, WebView> {
        show(201, true)
        compose.waitForTag("detail_title")
        awaitUntil { vm.seasonEpisodesState.value.episodes.isNotEmpty() }
        // The season the screen selected is read here rather than assumed, and the URL and overlay
        // checks below use it.
        val season = vm.seasonEpisodesState.value.selectedSeasonNumber
        scrollTo("detail_episode_play_2")
        compose.onNodeWithTag("detail_episode_play_2").performClick()
        compose.waitForTag("fullscreen_movie_player")
        return season to findWebView(compose.activity.window.decorView)!!
    }

    /**
     * Robolectric's WebView shadow keeps each object passed to addJavascriptInterface under its
     * name, and the cast fails if a different type was registered.
     */
    private fun bridge(webView: WebView) = shadowOf(webView).getJavascriptInterface("CineHubBridge") as CineHubWatchBridge

    @Test fun playOpensTheEmbedPageAndItsProgressLandsInHistory() {
        val (season, webView) = playEpisode2()
        // The player loads its HTML through loadDataWithBaseURL, and that data must contain the
        // embed URL for series 201, this season and episode 2.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("https://embed.media.example/tv/201/$season/2"))
        bridge(webView).onVideoProgress(600.0, 2700.0, true, false)
        // 600 of 2700 seconds reported by the bridge should show up as episode 2 with 600 watched
        // seconds.
        awaitUntil { vm.currentDetailWatchHistory.value?.let { it.lastEpisodeNumber == 2 && it.watchedDurationSec == 600 } == true }
    }

    /**
     * Runs this test only with a 400 by 860 dp screen configuration.
     */
    @Test @Config(qualifiers = "w400dp-h860dp")
    fun nextEpisodeReportsAsItselfAndClosingReleasesThePlayer() {
        val (season, webView) = playEpisode2()
        fun episode(number: Int) = vm.currentSeriesWatchedEpisodes.value[season to number]
        // Episode 2 is at 1200 seconds before Next is pressed, and the checks below confirm that
        // this value does not end up in episode 3.
        bridge(webView).onVideoProgress(1200.0, 2700.0, true, false)
        compose.onNodeWithTag("player_next_episode_button").performClick()
        compose.waitForIdle()
        // The page of episode 3 reports through its own bridge into episode 3's state.
        bridge(webView).onVideoProgress(600.0, 2700.0, true, false)
        // 600 and 2700 seconds are shown in the overlay as 10:00 / 45:00.
        compose.onNodeWithText("Season $season • Episode 3 • 10:00 / 45:00").assertExists()
        awaitUntil { episode(3)?.watchedDurationSec == 600 }

        // Backgrounding flushes episode 3's own position, not episode 2's.
        val reportedAt = episode(3)!!.lastWatchedAt
        // The short pause lets the value written by the backgrounding flush be told apart from
        // reportedAt.
        Thread.sleep(5)
        // Dropping to STARTED takes the activity out of the resumed state, which triggers the
        // flush, and moving back to RESUMED below restores the state before the back press.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        awaitUntil { episode(3)!!.lastWatchedAt != reportedAt }
        assertEquals(600, episode(3)!!.watchedDurationSec)
        assertFalse(episode(3)!!.isCompleted)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        // Back closes the player: its WebView is destroyed and the system bars show again.
        val bars = WindowInsets.Type.systemBars()
        // requestedVisibleTypes is a bitmask, and the bars count as shown only when every
        // systemBars bit is set.
        fun barsShown() = compose.activity.window.decorView.windowInsetsController!!.requestedVisibleTypes and bars == bars
        // While the player is open, the system bars are hidden.
        assertFalse(barsShown())
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForTag("detail_title")
        // The WebView reference taken before closing must report that destroy was called.
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertTrue(barsShown())
    }
}
