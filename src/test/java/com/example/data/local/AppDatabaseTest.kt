/*
 * The Room database as the repository opens it (AppDatabase.getInstance): the hand-written DAOs
 * against the real schema, and the upgrade of a version-4 file through MIGRATION_4_5.
 */
package com.example.data.local

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.example.resetSingletons
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /**
     * Resetting first makes getInstance build a database in this test's own data directory instead
     * of handing back one left open by an earlier test.
     */
    @Before fun fresh() = resetSingletons()
    /**
     * The database is closed before the static field is cleared, because after the reset this
     * handle can no longer be reached through getInstance, and the next test then opens a new
     * database rather than this closed one.
     */
    @After fun close() { AppDatabase.getInstance(context).close(); resetSingletons() }

    /**
     * Every field except id, isTv and addedAt is fixed, so calling this again with the same
     * arguments rebuilds exactly the row that was stored, which the final equality check relies
     * on. The key comes from createMediaKey, giving "movie_42" or "tv_42" for id 42.
     */
    private fun entry(id: Int, isTv: Boolean, addedAt: Long) = WatchlistEntity(
        mediaKey = WatchlistEntity.createMediaKey(id, isTv), movieId = id, title = "T$id",
        posterPath = null, backdropPath = "/b.jpg", releaseDate = "mar/05/2024", voteAverage = 7.5,
        overview = null, isTv = isTv, addedAt = addedAt
    )

    /**
     * The same id 42 is stored once as a movie and once as a series. Because the two keys differ,
     * the second insert does not replace the first.
     */
    @Test fun watchlistKeepsMovieAndSeriesOfTheSameIdApart() = runBlocking {
        val dao = AppDatabase.getInstance(context).watchlistDao()
        dao.insert(entry(42, isTv = false, addedAt = 1))
        dao.insert(entry(42, isTv = true, addedAt = 2))
        // The series (addedAt 2) comes before the movie (addedAt 1), so the list is expected
        // newest first.
        assertEquals(listOf("tv_42", "movie_42"), dao.getAllWatchlist().first().map { it.mediaKey })
        assertTrue(dao.isInWatchlistFlow("tv_42").first())

        // Only the row with the tv key changes. In the same newest-first order the watched flags
        // read series true, movie false.
        dao.updateWatchedStatusByKey("tv_42", true)
        assertEquals(listOf(true, false), dao.getAllWatchlist().first().map { it.isWatched })

        dao.deleteByKey("tv_42")
        assertFalse(dao.isInWatchlistByKey("tv_42"))
        // After the series row is deleted, looking up by the bare id 42 still finds the movie row,
        // unchanged.
        assertEquals(entry(42, isTv = false, addedAt = 1), dao.getWatchlistMovieById(42))
    }

    @Test fun historySplitsMoviesFromSeriesAndSavedMoviesUpsert() = runBlocking {
        val db = AppDatabase.getInstance(context)
        val history = db.watchHistoryDao()
        // Positional arguments are mediaId, title and isTv, then three nulls and voteAverage. Only
        // lastSeasonNumber and lastWatchedAt are named.
        history.upsertWatchHistory(WatchHistoryEntity(1, "Movie", false, null, null, null, 7.0, lastWatchedAt = 10))
        history.upsertWatchHistory(WatchHistoryEntity(2, "Show", true, null, null, null, 8.0, lastSeasonNumber = 2, lastWatchedAt = 20))
        // This is a second upsert for media id 2. It must replace the first, so the series history
        // holds one row, with season 3.
        history.upsertWatchHistory(WatchHistoryEntity(2, "Show", true, null, null, null, 8.0, lastSeasonNumber = 3, lastWatchedAt = 30))
        // The series with id 2 is left out of the movie history, and the movie with id 1 is left
        // out of the series history.
        assertEquals(listOf(1), history.getMovieWatchHistory().first().map { it.mediaId })
        assertEquals(listOf(3), history.getSeriesWatchHistory().first().map { it.lastSeasonNumber })

        val saved = db.savedMovieDao()
        saved.upsertAll(listOf(SavedMovieEntity(5, "Old", false, "2024-01-01", false, null, null, null, 6.0, "18,35")))
        // This uses the same id 5 as the row above, so it overwrites that row rather than adding
        // one, and only "New" remains. The genre CSV argument is left at its default here.
        saved.upsert(SavedMovieEntity(5, "New", true, "2030-01-01", true, null, null, null, 6.0))
        val rows = saved.getAllSavedMoviesFlow().first()
        assertEquals(listOf("New"), rows.map { it.title })
        // With a single row holding true in both of its flag positions, the snapshot query is
        // expected to return exactly what the full flow emits.
        assertEquals(rows, saved.getUpcomingTvSnapshot())
    }

    @Test fun versionFourFileIsMigratedToMediaKeys() = runBlocking {
        // The file is written under the name getInstance opens, so the database built below finds
        // this file and has to upgrade it.
        val file = context.getDatabasePath("cinehub_tmdb.db").apply { parentFile!!.mkdirs() }
        // This uses plain SQLiteDatabase, not Room, so the tables look as a version-4 install left
        // them. In that version watchlist is keyed by movieId alone.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v4 ->
            v4.execSQL("CREATE TABLE watchlist (movieId INTEGER NOT NULL PRIMARY KEY, title TEXT NOT NULL, posterPath TEXT, backdropPath TEXT, releaseDate TEXT, voteAverage REAL NOT NULL, overview TEXT, isTv INTEGER NOT NULL DEFAULT 0, isWatched INTEGER NOT NULL, userRating REAL NOT NULL, notes TEXT NOT NULL, addedAt INTEGER NOT NULL)")
            // Row 7 is a series (isTv 1) that is marked watched. Row 8 is an unwatched movie. The
            // two differ in both flags so the migrated keys and watched values can be told apart.
            v4.execSQL("INSERT INTO watchlist VALUES (7, 'Seven', NULL, NULL, NULL, 6.5, NULL, 1, 1, 0, '', 5)")
            v4.execSQL("INSERT INTO watchlist VALUES (8, 'Eight', NULL, NULL, NULL, 7.5, NULL, 0, 0, 0, '', 6)")
            v4.execSQL("CREATE TABLE watch_history (mediaId INTEGER NOT NULL, title TEXT NOT NULL, isTv INTEGER NOT NULL, posterPath TEXT, backdropPath TEXT, releaseDate TEXT, voteAverage REAL NOT NULL, lastSeasonNumber INTEGER NOT NULL, lastEpisodeNumber INTEGER NOT NULL, lastEpisodeTitle TEXT, watchedDurationSec INTEGER NOT NULL, totalDurationSec INTEGER NOT NULL, progressPercent REAL NOT NULL, lastWatchedAt INTEGER NOT NULL, PRIMARY KEY(mediaId))")
            v4.execSQL("CREATE TABLE watched_episodes (seriesId INTEGER NOT NULL, seasonNumber INTEGER NOT NULL, episodeNumber INTEGER NOT NULL, episodeTitle TEXT NOT NULL, watchedDurationSec INTEGER NOT NULL, totalDurationSec INTEGER NOT NULL, progressPercent REAL NOT NULL, isCompleted INTEGER NOT NULL, lastWatchedAt INTEGER NOT NULL, PRIMARY KEY(seriesId, seasonNumber, episodeNumber))")
            v4.execSQL("CREATE TABLE saved_movies (id INTEGER NOT NULL, title TEXT NOT NULL, isTv INTEGER NOT NULL, releaseDate TEXT NOT NULL, isUpcoming INTEGER NOT NULL, posterPath TEXT, backdropPath TEXT, overview TEXT, voteAverage REAL NOT NULL, genreIdsCsv TEXT NOT NULL, updatedAt INTEGER NOT NULL, PRIMARY KEY(id))")
            // The user_version is set to 4, and the use block closes the file before Room opens
            // it.
            v4.version = 4
        }
        val rows = AppDatabase.getInstance(context).watchlistDao().getAllWatchlist().first()
        // Each old movieId becomes a key prefixed by its isTv flag, and isWatched survives the
        // migration. The order is movie_8 (addedAt 6) before tv_7 (addedAt 5), which is newest
        // first.
        assertEquals(listOf("movie_8" to false, "tv_7" to true), rows.map { it.mediaKey to it.isWatched })
    }
}
