/*
 * The search page with the real view model on the stub server: typing a title finds it, the
 * Series switch keeps only series, a genre chip browses that genre, scrolling to the end loads the
 * next page, and a query without a match says so.
 */
package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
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
 * Composes SearchScreen over the stub-backed view model and checks results through searchState,
 * mapped to display titles, rather than only through the rendered grid. The first test types
 * "harbor", opens the series card and narrows by type, then appends "zzz" to the same field. The
 * second test toggles genre 28 on and off, then switches to movies and types "e" to get a result
 * that has more pages. It then scrolls to the last item, which must load page 2 without repeats.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchScreenTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()
    /**
     * Receives id paired with isTv from the result card click in the first test.
     */
    private var opened: Pair<Int, Boolean>? = null

    private fun results() = vm.searchState.value.results.map { it.displayTitle }

    @Test fun typingFindsTitlesAndTheSeriesSwitchNarrowsThem() {
        compose.setContent { CineHubTheme { SearchScreen(vm, { id, tv -> opened = id to tv }) } }
        compose.onNodeWithTag("search_field").performTextInput("harbor")
        // Two titles match "harbor", and waiting on that count first keeps the screenshot from
        // catching a partial list.
        awaitUntil { results().size == 2 }
        compose.waitForTag("movie_card_201")
        compose.screenshot("search_screen")
        compose.onNodeWithTag("movie_card_201").performClick()
        assertEquals(201 to true, opened)
        compose.onNodeWithTag("search_type_SERIES").performClick()
        // With the Series switch on, only "Harbor Lights" of the two remains.
        awaitUntil { results() == listOf("Harbor Lights") }

        // performTextInput appends to the text already in the field, so the query becomes
        // "harborzzz", as the wait below checks.
        compose.onNodeWithTag("search_field").performTextInput("zzz")
        // Also checking the query and isSearching keeps an empty list from before the search from
        // passing as its result.
        awaitUntil { vm.searchState.value.query == "harborzzz" && !vm.searchState.value.isSearching && results().isEmpty() }
        compose.waitForTag("search_empty")
    }

    @Test fun genreBrowsingPagesOnAtTheEnd() {
        compose.setContent { CineHubTheme { SearchScreen(vm, { _, _ -> }) } }
        awaitUntil { vm.homeState.value.genres.isNotEmpty() }
        compose.screenshot("search_genres")
        compose.waitForTag("search_genre_28")
        compose.onNodeWithTag("search_genre_28").performClick()
        awaitUntil { !vm.searchState.value.isSearching && results().isNotEmpty() }
        // genreIds may be null, and orEmpty treats that as no genres, which would fail the check.
        assertTrue(vm.searchState.value.results.all { 28 in it.genreIds.orEmpty() })

        // A second click on the same chip clears the genre, so the text search below is not
        // limited to it.
        compose.onNodeWithTag("search_genre_28").performClick()
        compose.onNodeWithTag("search_type_MOVIES").performClick()
        compose.onNodeWithTag("search_field").performTextInput("e")
        awaitUntil { vm.searchState.value.query == "e" && !vm.searchState.value.isSearching && vm.searchState.value.hasMorePages }
        compose.waitForTag("search_grid")
        // Scrolling to the last index reaches the end of the grid, which triggers loading the next
        // page.
        compose.onNodeWithTag("search_grid").performScrollToIndex(results().size - 1)
        awaitUntil { vm.searchState.value.currentPage == 2 && !vm.searchState.value.isLoadingMore }
        // More than 8 titles with no duplicate among them shows that page 2 was appended without
        // repeating page 1.
        assertTrue(results().size > 8 && results().size == results().toSet().size)
    }
}
