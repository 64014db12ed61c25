/*
 * The user's own library through MovieRepository, with titles from the stub server: the
 * watchlist, watch progress of movies and episodes, and completed episodes.
 */
package com.example.data.repository

import com.example.stubRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Drives one repository from stubRepository through library operations and reads each result back
 * from the first emission of a flow, so each assertion sees the state left by the suspend calls
 * before it. The first test bookmarks a movie and a series, marks the series watched, then removes
 * both. The second test records two positions for a movie and one for an episode. It then marks an
 * earlier episode completed and checks that the series history follows it. runBlocking makes every
 * call finish in the order written.
 */
@RunWith(RobolectricTestRunner::class)
class MovieRepositoryLibraryTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own call to
     * stubRepository.
     */
    private val repository = stubRepository()

    @Test fun watchlistTogglesMarksWatchedAndRemoves() = runBlocking {
        // Takes the first item of page 1 with a default filter, and reads its mediaKey back below
        // instead of hard-coding it.
        val movie = repository.getMoviesPage(0, 1, com.example.data.model.MediaFilter()).items.first()
        val series = repository.getTvDetails(201, forceRefresh = false)!!
        assertTrue(repository.toggleWatchlist(movie))
        assertTrue(repository.toggleWatchlist(series))
        // The expected set shows that series keys take the form "tv_" plus the id.
        assertEquals(setOf(movie.mediaKey, "tv_201"), repository.getWatchlist().first().map { it.mediaKey }.toSet())

        // Marking watched by id and isTv flag reaches the entry that was added from the details
        // object.
        repository.setWatchedStatus(201, isWatched = true, isTv = true)
        assertTrue(repository.getWatchlist().first().single { it.isTv }.isWatched)
        // Toggling a movie that is already bookmarked removes it and returns false, so after this
        // and the removal by id the watchlist is empty.
        assertFalse(repository.toggleWatchlist(movie))
        repository.removeFromWatchlist(201, isTv = true)
        assertTrue(repository.getWatchlist().first().isEmpty())
    }

    @Test fun progressFillsHistoryAndCompletesEpisodes() = runBlocking {
        val movie = repository.getMovieDetails(102, forceRefresh = false)!!
        repository.toggleWatchlist(movie, isTv = false)
        // 1800 of 6000 seconds gives a progress of 0.3, which is checked to within 0.01.
        repository.recordWatchProgress(movie, false, 1, 1, null, 0, exactPositionSec = 1800, exactDurationSec = 6000)
        assertEquals(0.3f, repository.getMovieWatchHistory().first().single().progressPercent, 0.01f)
        // 5700 of 6000 seconds is 0.95, and the next assertion shows that this position marks the
        // bookmarked movie watched.
        repository.recordWatchProgress(movie, false, 1, 1, null, 0, exactPositionSec = 5700, exactDurationSec = 6000)
        assertTrue(repository.getWatchlist().first().single().isWatched)

        val series = repository.getTvDetails(201, forceRefresh = false)!!
        repository.recordWatchProgress(series, true, 2, 3, "Episode 3", 0, exactPositionSec = 600, exactDurationSec = 2700)
        val history = repository.getSeriesWatchHistory().first().single()
        assertEquals(listOf(2, 3), listOf(history.lastSeasonNumber, history.lastEpisodeNumber))
        assertFalse(repository.getWatchedEpisodesForSeries(201).first().single().isCompleted)

        val pilot = repository.getSeasonEpisodes(201, 1).first()
        // Completing the first episode of season 1, which comes before the recorded S2E3, still
        // moves the series history's last season to 1.
        repository.toggleEpisodeCompleted(series, 1, pilot)
        val episodes = repository.getWatchedEpisodesForSeries(201).first()
        assertTrue(episodes.single { it.seasonNumber == 1 }.isCompleted)
        assertEquals(1, repository.getSeriesWatchHistory().first().single().lastSeasonNumber)
    }
}
