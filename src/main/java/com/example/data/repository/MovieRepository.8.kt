/*
 * MovieRepository connects watchlist and watch-history storage to callers. Suspend writes and
 * snapshot reads switch to Dispatchers.IO, while the history readers hand back the DAO Flows
 * unchanged so observers see later updates. recordWatchProgress reads any existing history for the
 * media id, works out total and watched seconds, and upserts the result. For a movie it also marks
 * the watchlist entry watched at 90%. For a TV episode it first writes the per-episode row and
 * then overwrites the series history row with that episode's figures.
 */
package com.example.data.repository

import com.example.data.local.WatchHistoryDao
import com.example.data.local.WatchHistoryEntity
import com.example.data.local.WatchedEpisodeEntity
import com.example.data.local.WatchlistDao
import com.example.data.local.WatchlistEntity
import com.example.data.model.MovieDetailsDto
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class MovieRepository(
    private val watchlistDao: WatchlistDao,
    private val watchHistoryDao: WatchHistoryDao
) {
    /**
     * Removes item from watchlist.
     */
    suspend fun removeFromWatchlist(movieId: Int, isTv: Boolean): Unit = withContext(Dispatchers.IO) {
        // The key is built from both the id and isTv, so this deletes only the entry of that media
        // type; a movie and a series sharing an id are kept apart.
        watchlistDao.deleteByKey(WatchlistEntity.createMediaKey(movieId, isTv))
    }

    /**
     * Sets the watched status of a watchlist item explicitly.
     */
    suspend fun setWatchedStatus(movieId: Int, isWatched: Boolean, isTv: Boolean = false): Unit = withContext(Dispatchers.IO) {
        // Because isTv defaults to false, a call that omits it updates the movie entry, never a
        // series with the same id.
        watchlistDao.updateWatchedStatusByKey(WatchlistEntity.createMediaKey(movieId, isTv), isWatched)
    }

    // Watch History & Playback Progressions

    fun getAllWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getAllWatchHistory()
    fun getMovieWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getMovieWatchHistory()
    fun getSeriesWatchHistory(): Flow<List<WatchHistoryEntity>> = watchHistoryDao.getSeriesWatchHistory()
    fun getWatchHistoryForMedia(mediaId: Int): Flow<WatchHistoryEntity?> = watchHistoryDao.getWatchHistoryByIdFlow(mediaId)

    /**
     * Gives a one-time value instead of the updating Flow from getWatchHistoryForMedia, for
     * callers that need the current row once.
     */
    suspend fun getWatchHistorySnapshot(mediaId: Int): WatchHistoryEntity? = withContext(Dispatchers.IO) {
        watchHistoryDao.getWatchHistoryById(mediaId)
    }

    fun getWatchedEpisodesForSeries(seriesId: Int): Flow<List<WatchedEpisodeEntity>> = watchHistoryDao.getWatchedEpisodesForSeriesFlow(seriesId)

    /**
     * Updates the movie watch history, or the episode progress and the series watch history for TV.
     * Computes the watched percentage; a movie reaching >= 90% (or marked completed) is marked watched
     * in the watchlist, and an episode reaching >= 90% (or marked completed) is stored as completed.
     */
    suspend fun recordWatchProgress(
        movie: MovieDetailsDto,
        isTv: Boolean,
        seasonNumber: Int,
        episodeNumber: Int,
        episodeTitle: String?,
        addedWatchSeconds: Int,
        episodeRuntimeMinutes: Int? = null,
        markCompleted: Boolean = false,
        exactPositionSec: Int? = null,
        exactDurationSec: Int? = null
    ): Unit = withContext(Dispatchers.IO) {
        // One timestamp is taken up front so the episode row and the series row written in the TV
        // branch carry the same lastWatchedAt.
        val currentTime = System.currentTimeMillis()
        // History is looked up by id alone, so the row found may belong to the other media type;
        // the isTv checks below keep a series row's progress from leaking into a movie.
        val existing = watchHistoryDao.getWatchHistoryById(movie.id)

        if (!isTv) { // Handling Movies
            // Fallback runtime in seconds: a null runtime gives 120 min, or 7200 s; a runtime of
            // 10 min is raised to the 30 min floor, giving 1800 s.
            val defaultRuntime = (movie.runtime ?: 120).coerceAtLeast(30) * 60
            val currentWatched = if (existing != null && !existing.isTv) existing.watchedDurationSec else 0
            // Duration priority: an exact duration of at least 30 s, then a stored movie duration
            // of at least 30 s, then the default. An exactDurationSec of 20 is ignored. The result
            // is always at least 30, so the division below never divides by zero.
            val totalDuration = exactDurationSec?.takeIf { it >= 30 } ?: (if (existing != null && !existing.isTv && existing.totalDurationSec >= 30) existing.totalDurationSec else defaultRuntime)

            val newWatched = when {
                markCompleted -> totalDuration
                // A known non-negative position replaces accumulation, capped at the total; for
                // example, 8000 s against 7200 gives 7200. A negative position falls through to
                // adding addedWatchSeconds.
                exactPositionSec != null && exactPositionSec >= 0 -> exactPositionSec.coerceAtMost(totalDuration)
                else -> (currentWatched + addedWatchSeconds).coerceAtMost(totalDuration)
            }
            
            // The 0.02 floor keeps any recorded item visibly started; for example, 60 of 7200 s is
            // about 0.008, which is raised to 0.02.
            val percent = when {
                markCompleted -> 1.0f
                else -> (newWatched.toFloat() / totalDuration).coerceIn(0.02f, 1.0f)
            }

            watchHistoryDao.upsertWatchHistory(
                WatchHistoryEntity(
                    mediaId = movie.id,
                    title = movie.displayTitle,
                    isTv = false,
                    posterPath = movie.posterPath,
                    backdropPath = movie.backdropPath,
                    releaseDate = ReleaseDateUtils.formatToJanStyle(movie.displayDate),
                    voteAverage = movie.voteAverage,
                    seasonNumber = 1,
                    episodeNumber = 1,
                    episodeTitle = null,
                    watchedDurationSec = newWatched,
                    totalDurationSec = totalDuration,
                    watchedPercentage = percent,
                    lastWatchedAt = currentTime
                )
            )

            // Mark the watchlist entry as watched once playback is completed or reaches 90%.
            if (markCompleted || percent >= 0.90f) {
                // This only ever sets the flag to true; dropping below 90% later never clears it.
                watchlistDao.updateWatchedStatusByKey(
                    WatchlistEntity.createMediaKey(movie.id, false),
                    true
                )
            }

        } else { // Handling TV Series Episodes
            // Episode fallback: 45 min, or 2700 s, when the runtime is unknown, with a 15 min (900
            // s) floor.
            val defaultEpRuntimeMins = (episodeRuntimeMinutes ?: 45).coerceAtLeast(15) * 60
            // Episode progress is keyed by series id, season and episode, so accumulation
            // continues from that episode's own row, not from the series row.
            val existingEpisode = watchHistoryDao.getWatchedEpisode(movie.id, seasonNumber, episodeNumber)
            
            val totalDuration = exactDurationSec?.takeIf { it >= 30 } ?: (if (existingEpisode != null && existingEpisode.totalDurationSec >= 30) existingEpisode.totalDurationSec else defaultEpRuntimeMins)
            val currentEpWatched = existingEpisode?.watchedDurationSec ?: 0
            
            val newEpWatched = when {
                markCompleted -> totalDuration
                exactPositionSec != null && exactPositionSec >= 0 -> exactPositionSec.coerceAtMost(totalDuration)
                else -> (currentEpWatched + addedWatchSeconds).coerceAtMost(totalDuration)
            }
            
            val epPercent = when {
                markCompleted -> 1.0f
                else -> (newEpWatched.toFloat() / totalDuration).coerceIn(0.02f, 1.0f)
            }
            
            // Example: 2430 of 2700 s is exactly 0.90, so the episode is stored as completed.
            val isCompleted = markCompleted || epPercent >= 0.90f

            // 1. Save episode progression
            watchHistoryDao.upsertWatchedEpisode(
                WatchedEpisodeEntity(
                    seriesId = movie.id,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    episodeTitle = episodeTitle ?: "Episode $episodeNumber",
                    watchedDurationSec = newEpWatched,
                    totalDurationSec = totalDuration,
                    watchedPercentage = epPercent,
                    isCompleted = isCompleted,
                    lastWatchedAt = currentTime
                )
            )

            // 2. Map overall Series progress history to active item context
            watchHistoryDao.upsertWatchHistory(
                WatchHistoryEntity(
                    mediaId = movie.id,
                    title = movie.displayTitle,
                    isTv = true,
                    posterPath = movie.posterPath,
                    backdropPath = movie.backdropPath,
                    releaseDate = ReleaseDateUtils.formatToJanStyle(movie.displayDate),
                    voteAverage = movie.voteAverage,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    episodeTitle = episodeTitle ?: "Episode $episodeNumber",
                    watchedDurationSec = newEpWatched,
                    totalDurationSec = totalDuration,
                    watchedPercentage = epPercent,
                    lastWatchedAt = currentTime
                )
            )
        }
    }

}
