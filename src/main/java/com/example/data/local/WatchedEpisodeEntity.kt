/*
 * Room row for progress on one episode, keyed by series, season and episode numbers together, so
 * saving the same episode again replaces its row; getClampedProgress floors progress at 0.05.
 */
package com.example.data.local

import androidx.room.Entity

@Entity(tableName = "watched_episodes", primaryKeys = ["seriesId", "seasonNumber", "episodeNumber"])
data class WatchedEpisodeEntity(
    val seriesId: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val episodeTitle: String,
    val watchedDurationSec: Int = 0,
    val totalDurationSec: Int = 2700, // 45 min
    val progressPercent: Float = 0.1f, // starts at 10%
    val isCompleted: Boolean = false,
    val lastWatchedAt: Long = System.currentTimeMillis()
) {
    fun getClampedProgress(): Float {
        return progressPercent.coerceIn(0.05f, 1.0f)
    }
}
