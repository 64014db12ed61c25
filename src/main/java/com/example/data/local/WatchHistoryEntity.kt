/*
 * Room row for a title's most recent viewing, with helpers that turn stored paths and second
 * counts into display strings and map the row back to the shared MovieDto shape. Movie and series
 * rows share one set of columns and branch on isTv. A series row keeps only the last season,
 * episode and episode title reached.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.data.model.MovieDto
import java.util.Locale

@Entity(tableName = "watch_history")
data class WatchHistoryEntity(
    @PrimaryKey val mediaId: Int,
    val title: String,
    val isTv: Boolean,
    val posterPath: String?,
    val backdropPath: String?,
    val releaseDate: String?,
    val voteAverage: Double,
    val lastSeasonNumber: Int = 1,
    val lastEpisodeNumber: Int = 1,
    val lastEpisodeTitle: String? = null,
    val watchedDurationSec: Int = 0,
    val totalDurationSec: Int = 0,
    val progressPercent: Float = 0.08f,
    val lastWatchedAt: Long = System.currentTimeMillis()
) {
    fun getFullPosterUrl(): String? {
        val path = posterPath ?: return null
        // A path already starting with http is returned unchanged; any other path is treated as
        // relative and appended to a fixed w500 image base.
        return if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w500$path"
    }

    fun getFullBackdropUrl(): String? {
        val path = backdropPath ?: return null
        return if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w780$path"
    }

    fun getClampedProgress(): Float {
        // Keeps a sliver of bar visible: 0.0 becomes 0.02 and 1.3 becomes 1.0.
        return progressPercent.coerceIn(0.02f, 1.0f)
    }

    fun getFormattedDurationProgress(): String {
        val watched = formatSecondsCompact(watchedDurationSec)
        val total = totalDurationSec
        return if (total > 0) {
            "$watched / ${formatSecondsCompact(total)}"
        } else {
            watched
        }
    }

    fun getFormattedSubtitle(): String {
        return if (isTv) {
            val seLabel = "S$lastSeasonNumber : E$lastEpisodeNumber"
            val watchedLabel = if (progressPercent >= 0.90f) {
                "Watched"
            } else {
                formatSecondsCompact(watchedDurationSec)
            }
            if (!lastEpisodeTitle.isNullOrBlank()) {
                "$seLabel • $lastEpisodeTitle ($watchedLabel)"
            } else {
                "$seLabel • $watchedLabel"
            }
        } else {
            // Minutes are truncated, and totalMins is raised to watchedMins when the total is
            // shorter or zero, so remMins never goes negative. Example: 1500 of 6000 seconds at
            // 0.25 gives 25 and 100 minutes, 75 left, and the label "75m left (25%)".
            val watchedMins = watchedDurationSec / 60
            val totalMins = (totalDurationSec / 60).coerceAtLeast(watchedMins)
            val remMins = (totalMins - watchedMins).coerceAtLeast(0)
            if (progressPercent >= 0.90f) {
                "Watched • Replay"
            } else if (watchedDurationSec < 60) {
                "${watchedDurationSec}s watched • ${remMins}m left"
            } else if (remMins > 0) {
                "${remMins}m left (${(getClampedProgress() * 100f).toInt()}%)"
            } else {
                "${watchedMins}m watched"
            }
        }
    }

    fun toMovieDto(): MovieDto {
        return MovieDto(
            id = mediaId,
            title = if (!isTv) title else null,
            name = if (isTv) title else null,
            posterPath = posterPath,
            backdropPath = backdropPath,
            releaseDate = if (!isTv) releaseDate else null,
            firstAirDate = if (isTv) releaseDate else null,
            voteAverage = voteAverage,
            mediaType = if (isTv) "tv" else "movie"
        )
    }

    companion object {
        fun formatSecondsCompact(totalSeconds: Int): String {
            // Negative input counts as zero. Example: 3725 seconds gives 1 hour, 2 minutes and 5
            // seconds, "1:02:05"; 125 seconds gives "2:05". Locale.US keeps the digits ASCII.
            val safe = totalSeconds.coerceAtLeast(0)
            val hours = safe / 3600
            val mins = (safe % 3600) / 60
            val secs = safe % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, mins, secs)
            } else {
                String.format(Locale.US, "%d:%02d", mins, secs)
            }
        }
    }
}
