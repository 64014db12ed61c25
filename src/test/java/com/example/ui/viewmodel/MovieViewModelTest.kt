/*
 * The rules MovieViewModel adds on top of the repository, with the stub server behind it: the
 * state it sets, paging and dedupe, the search paths, messages on bad input and update phases.
 */
package com.example.ui.viewmodel

import com.example.StubServer
import com.example.awaitUntil
import com.example.stubViewModel
import com.example.update.AppUpdatePhase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Calls MovieViewModel directly, without UI, and waits with awaitUntil on its state flows because
 * its loads finish after each call returns. Expected values come from the stub server's data, such
 * as 12 movies over two pages and two titles matching "harbor". The update test first idles the
 * main looper past the view model's own start-up check, so that check cannot replace the phase
 * that follows the URL change.
 */
@RunWith(RobolectricTestRunner::class)
class MovieViewModelTest {
    private val vm = stubViewModel()

    @Test fun themeIsStoredAndHomeTrendingFollowsTheWindow() {
        // Genres come with the full home bundle, the last step of the home load.
        awaitUntil { vm.homeState.value.featuredMovie != null && vm.homeState.value.genres.isNotEmpty() }
        vm.setTrendingWindowIndex(1)
        // The expected list is fetched from the repository with the "week" window, so window index
        // 1 must load the same list.
        val week = runBlocking { vm.repository.getTrendingMovies("week") }
        awaitUntil { vm.homeState.value.trendingMovies == week }
        assertEquals(1, vm.homeState.value.trendingWindowIndex)

        vm.setThemeMode(ThemeMode.LIGHT)
        // A second view model on the same application reads LIGHT, showing that setThemeMode
        // stores the theme beyond this instance.
        assertEquals(ThemeMode.LIGHT, MovieViewModel(vm.getApplication()).themeMode.value)
    }

    @Test fun genreChipSelectsItsCategoryAndClearsIt() {
        vm.selectGenre(80)
        awaitUntil { !vm.homeState.value.isLoadingSelectedCategory && vm.homeState.value.selectedCategory != null }
        // Selecting the same genre again toggles it off, and the asserts that follow run without
        // waiting, so the id and category are cleared by the time the call returns.
        vm.selectGenre(80)
        assertNull(vm.homeState.value.selectedGenreId)
        assertNull(vm.homeState.value.selectedCategory)
    }

    @Test fun moviesPageOnWithoutRepeatsAndResetOnACategory() {
        vm.ensureMoviesLoaded()
        awaitUntil { !vm.moviesState.value.isLoading && vm.moviesState.value.items.isNotEmpty() }
        vm.loadMoreMovies()
        awaitUntil { vm.moviesState.value.currentPage == 2 && !vm.moviesState.value.isLoadingMore }
        val items = vm.moviesState.value.items
        // Two pages give 12 items, and distinctBy on mediaKey shows that none repeats.
        assertEquals(12, items.size)
        assertEquals(items.size, items.distinctBy { it.mediaKey }.size)
        // Changing the category replaces the list with that category's items: the stub's two
        // upcoming titles.
        vm.setMovieCategoryIndex(2)
        awaitUntil { vm.moviesState.value.selectedCategoryIndex == 2 && !vm.moviesState.value.isLoading }
        assertEquals(listOf("Coming Soon: Atlas", "Future Festival"), vm.moviesState.value.items.map { it.displayTitle })
    }

    @Test fun searchMergesBothKindsOnPageOneAndBrowsesGenres() {
        // The "harbor" search returns a movie and a series together on page one.
        vm.onSearchQueryChange("harbor")
        awaitUntil { vm.searchState.value.results.size == 2 }
        assertEquals(setOf("Iron Harbor", "Harbor Lights"), vm.searchState.value.results.map { it.displayTitle }.toSet())
        vm.setSearchType("SERIES")
        awaitUntil { vm.searchState.value.results.size == 1 }
        assertEquals("Harbor Lights", vm.searchState.value.results.single().displayTitle)

        vm.setSearchType("ALL")
        // The type is reset to ALL and the query emptied, so the genre is browsed without a text
        // filter.
        vm.onSearchQueryChange("")
        vm.selectSearchGenre(18)
        awaitUntil { !vm.searchState.value.isSearching && vm.searchState.value.results.isNotEmpty() }
        assertTrue(vm.searchState.value.results.all { 18 in it.genreIds.orEmpty() })
        val firstPage = vm.searchState.value.results.size
        vm.loadMoreSearchResults()
        awaitUntil { !vm.searchState.value.isLoadingMore }
        // An equal size is allowed, so the check passes whether or not another page added items,
        // while the genre rule must still hold for every item.
        assertTrue(vm.searchState.value.results.size >= firstPage)
        assertTrue(vm.searchState.value.results.all { 18 in it.genreIds.orEmpty() })
    }

    @Test fun badInputGetsItsMessage() {
        vm.saveServerBaseUrl("ftp://site.example")
        // The bad URL is rejected synchronously, since the status is set before the call returns.
        assertEquals("Error: Enter a valid http:// or https:// website URL.", vm.serverTestStatus.value)
        vm.saveServerBaseUrl(StubServer.apiUrl)
        awaitUntil { vm.serverTestStatus.value!!.startsWith("Success! Synced API v2") }

        vm.saveUpdateServerUrl("http://127.0.0.1/update/")
        // An http update URL is refused at once, even on a loopback address.
        assertEquals("Error: Enter a valid https:// update URL.", vm.updateUiState.value.statusMessage)

        vm.registerUser("Ann", "", "secret1")
        awaitUntil { vm.authUiState.value.error != null }
        assertEquals("Name, email and password are required.", vm.authUiState.value.error)
        // Once the error is shown, submitting has ended.
        assertTrue(!vm.authUiState.value.isSubmitting)
    }

    @Test fun updateGoesFromAvailableToInstall() {
        // The view model's own silent check 1.5 s after start runs first, against the default server.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        vm.saveUpdateServerUrl(StubServer.updateUrl)
        awaitUntil { vm.updateUiState.value.phase is AppUpdatePhase.Available }
        val manifest = (vm.updateUiState.value.phase as AppUpdatePhase.Available).manifest
        vm.startAppUpdateDownload(manifest)
        awaitUntil { vm.updateUiState.value.phase.let { it is AppUpdatePhase.NeedsInstallPermission || it is AppUpdatePhase.ReadyToInstall } }
        val phase = vm.updateUiState.value.phase
        // The phase depends on whether install permission is reported, and marking it granted
        // moves straight to ReadyToInstall, which is checked without waiting.
        if (phase is AppUpdatePhase.NeedsInstallPermission) vm.markInstallPermissionGranted(manifest, phase.apkFile)
        assertTrue(vm.updateUiState.value.phase is AppUpdatePhase.ReadyToInstall)
        vm.dismissAppUpdateDialog()
        // Dismissing hides the dialog at once, with no wait.
        assertTrue(!vm.updateUiState.value.showDialog)
    }
}
