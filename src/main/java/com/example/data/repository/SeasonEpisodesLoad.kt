/*
 * Loads one season's episodes by trying a time-limited remote fetch, falling back to the
 * repository's episode cache, then dropping upcoming episodes and reformatting non-blank air
 * dates.
 */
package com.example.data.repository

import com.example.data.model.EpisodeDto
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.withTimeoutOrNull

internal class SeasonEpisodesLoad(
    private val repository: MovieRepository,
    private val baseUrl: String,
    private val seriesId: Int,
    private val seasonNumber: Int,
    private val now: Long
) {
    /**
     * Fetch episodes for specific season from backend. Falls back to cached episodes if backend fails.
     */
    suspend operator fun invoke(): List<EpisodeDto> = run {
        // After 12 seconds the fetch is abandoned and yields null, which sends control to the
        // cache lookup below.
        val remoteEpisodes = withTimeoutOrNull(12_000L) {
            RemoteEpisodesFetch(repository, seriesId = seriesId, seasonNumber = seasonNumber).invoke()
        }
        // The cache is keyed by base URL and series id, then by the season number as a string, so
        // season 3 reads entry "3" or "03"; a miss at either level gives an empty list.
        remoteEpisodes ?: repository.serverEpisodesCache["$baseUrl#$seriesId"]
            ?.entries?.firstOrNull { it.key.toIntOrNull() == seasonNumber }?.value
            ?: emptyList()
    }.filterNot { episode ->
        ReleaseDateUtils.isUpcomingFuture(episode.airDate, now)
    }.map { episode ->
        episode.copy(
            airDate = episode.airDate?.takeIf { it.isNotBlank() }?.let(ReleaseDateUtils::formatToJanStyle)
        )
    }
}
