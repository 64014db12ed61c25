/*
 * The catalog jobs of MovieRepository against the stub server: home bundles, movie and series
 * pages, search, details, seasons, genres, the server ping and the response cache.
 */
package com.example.data.repository

import com.example.data.model.MediaFilter
import com.example.stubRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MovieRepositoryCatalogTest {
    private val repository = stubRepository()
    private fun titles(list: List<com.example.data.model.MovieDto>) = list.map { it.displayTitle }

    @Test fun homeBundlesComeFromTheServerAndStayAsSnapshot() = runBlocking {
        // The expected titles and counts are those the stub serves for the "day" window.
        val full = repository.fetchAppHomeBundle("day")!!
        assertEquals("Now Showing Tonight", full.trendingMovies.first().displayTitle)
        assertEquals(listOf("Next Season Saga", "Coming Soon: Atlas", "Hyderabad Nights", "Future Festival"), titles(full.upcomingReleases))
        assertEquals(12, full.genres.size)
        // Fetching the full bundle also stores it, and the snapshot is expected to equal the
        // fetched bundle.
        assertEquals(full, repository.getCachedHomeBundleSnapshot())

        // The fast bundle's trendingTv list must hold only series.
        val fast = repository.fetchFastWebsiteHomeBundle()!!
        assertTrue(fast.trendingMovies.isNotEmpty() && fast.trendingTv.all { it.isTv })
    }

    @Test fun moviePagesPageAndSeriesPagesFilter() = runBlocking {
        // Movie category 0 holds twelve items in the stub. They split as 8 on page 1, with more to
        // come, and 4 on page 2, where hasMore turns false.
        val first = repository.getMoviesPage(categoryIndex = 0, page = 1, filter = MediaFilter())
        val second = repository.getMoviesPage(categoryIndex = 0, page = 2, filter = MediaFilter())
        assertEquals(8, first.items.size)
        assertTrue(first.hasMore)
        assertEquals(4, second.items.size)
        assertFalse(second.hasMore)
        // Newest first, comparing the dates and not their mmm/dd/yyyy text.
        assertEquals("Now Showing Tonight", first.items.first().displayTitle)
        // The last item of the last page is the oldest release.
        assertEquals("The Last Glacier", second.items.last().displayTitle)

        val upcomingTv = repository.getTvSeriesPage(categoryIndex = 2, page = 1, filter = MediaFilter())
        assertEquals(listOf("Next Season Saga", "Hyderabad Nights"), titles(upcomingTv.items))
        // The genre and country filters combine, narrowing the category to one series.
        val crime = repository.getTvSeriesPage(categoryIndex = 0, page = 1, filter = MediaFilter(genreId = 80, countryCode = "IN"))
        assertEquals(listOf("Delhi Files"), titles(crime.items))
        // Page 2 holds broadcast shows alone, which the app leaves out; paging goes on past it.
        val broadcastOnly = repository.getTvSeriesPage(categoryIndex = 0, page = 2, filter = MediaFilter())
        // An empty page can still report more pages. Callers must not take an empty page as the
        // end of the list.
        assertTrue(broadcastOnly.items.isEmpty() && broadcastOnly.hasMore)
        assertEquals(listOf("Tower of Glass"), titles(repository.getTvSeriesPage(categoryIndex = 0, page = 3, filter = MediaFilter()).items))
    }

    @Test fun searchesMoviesAndSeriesWithPaging() = runBlocking {
        // Movie search returns only the movie and series search only the series. The query "
        // HARBOR " with its trailing space still matches, so case and surrounding spaces do not
        // matter.
        assertEquals(listOf("Iron Harbor"), titles(repository.searchMoviesPage("harbor", 1).items))
        assertEquals(listOf("Harbor Lights"), titles(repository.searchTvPage("HARBOR ", 1).items))
        // The single letter "e" matches more than one page, and the two pages are expected to
        // share no titles.
        val page1 = repository.searchMoviesPage("e", 1)
        val page2 = repository.searchMoviesPage("e", 2)
        assertTrue(page1.hasMore)
        assertTrue((titles(page1.items) intersect titles(page2.items).toSet()).isEmpty())
    }

    @Test fun detailsSeasonsAndGenres() = runBlocking {
        // With forceRefresh false, the cache may answer if the entry is already there.
        val movie = repository.getMovieDetails(101, forceRefresh = false)!!
        assertEquals("Iron Harbor", movie.displayTitle)
        assertEquals("Ava Stone", movie.credits!!.cast.first().name)
        assertTrue(movie.similar!!.results.isNotEmpty())

        val series = repository.getTvDetails(201, forceRefresh = false)!!
        assertEquals(listOf(1, 2), series.originalSeasons.map { it.seasonNumber })
        assertEquals(3, repository.getSeasonEpisodes(201, 2).size)
        // The season action knows nothing of series 206; its detail's episodes_by_season does.
        repository.getTvDetails(206, forceRefresh = false)
        assertEquals(listOf("Episode 1", "Episode 2"), repository.getSeasonEpisodes(206, 1).map { it.name })

        // There are twelve movie genres, and the series genre list is a separate one starting with
        // "Action & Adventure".
        assertEquals(12, repository.getGenres().size)
        assertEquals("Action & Adventure", repository.getTvGenres().first().name)
    }

    @Test fun pingsAndClearsCaches() = runBlocking {
        // The ping reports API version 2, the same api_version the website JSON carries.
        assertEquals(2, repository.testServerConnection().apiVersion)
        // Loading genres guarantees at least one cached API entry, so the clear below has
        // something to remove.
        repository.getGenres()
        assertTrue(repository.getCacheStats().apiEntryCount > 0)
        repository.clearAllCaches()
        assertEquals(0, repository.getCacheStats().apiEntryCount)
    }
}
