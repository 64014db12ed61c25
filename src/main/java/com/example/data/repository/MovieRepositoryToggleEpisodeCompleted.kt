/*
 * Flips an episode's completed flag in local watch history: the stored episode row is read, its
 * completion inverted, and the row rewritten with full or zero progress. Marking complete also
 * upserts a series-level history entry pointing at this episode as the latest watched one.
 */
package com.example.data.repository

import com.example.data.local.WatchHistoryEntity
import com.example.data.local.WatchedEpisodeEntity
import com.example.data.model.EpisodeDto
import com.example.data.model.MovieDetailsDto
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.toggleEpisodeCompletedOnIo(
    episode: EpisodeDto,
    series: MovieDetailsDto,
    seasonNumber: Int
) {
    val now = System.currentTimeMillis()
    // A missing runtime defaults to 45, and anything under 15 is raised to 15 before multiplying
    // by 60, so runtime 10 gives 900.
    val runtimeMinutes = episode.runtime ?: 45
    val runtimeSec = runtimeMinutes.coerceAtLeast(15) * 60
    val existing = watchHistoryDao.getWatchedEpisode(series.id, seasonNumber, episode.episodeNumber)
    // With no stored row the episode counts as not completed, so the first toggle marks it
    // complete.
    val newCompleted = !(existing?.isCompleted ?: false)

    val watchedEp = WatchedEpisodeEntity(
        seriesId = series.id,
        seasonNumber = seasonNumber,
        episodeNumber = episode.episodeNumber,
        episodeTitle = episode.name,
        watchedDurationSec = if (newCompleted) runtimeSec else 0,
        totalDurationSec = runtimeSec,
        progressPercent = if (newCompleted) 1f else 0f,
        isCompleted = newCompleted,
        lastWatchedAt = now
    )
    watchHistoryDao.upsertWatchedEpisode(watchedEp)

    // Add to series history if newly watched
    if (newCompleted) {
        // Un-completing only resets the episode row; any series history entry written earlier
        // stays in place.
        val seriesHist = WatchHistoryEntity(
            mediaId = series.id,
            title = series.displayTitle,
            isTv = true,
            posterPath = series.posterPath,
            backdropPath = series.backdropPath,
            releaseDate = ReleaseDateUtils.formatToJanStyle(series.displayDate),
            voteAverage = series.voteAverage,
            lastSeasonNumber = seasonNumber,
            lastEpisodeNumber = episode.episodeNumber,
            lastEpisodeTitle = episode.name,
            watchedDurationSec = runtimeSec,
            totalDurationSec = runtimeSec,
            progressPercent = 1f,
            lastWatchedAt = now
        )
        watchHistoryDao.upsertWatchHistory(seriesHist)
    }
}
