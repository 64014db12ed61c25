/*
 * Builds the home bundle from a single website home response, returning null on an 8 second
 * timeout, a failed fetch, or when every checked rail is empty. Each row goes through the local
 * prep pipeline, then trending, movie and hero items merge into a movie rail and TV items into a
 * series rail, deduplicated by mediaKey. The bundle is filled positionally, and slots this
 * response does not feed are left empty.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.data.model.WebsiteMediaCardDto
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.withTimeoutOrNull

suspend fun MovieRepository.fetchFastHomeBundle(now: Long) : AppHomeBundle? {
    // The limit is 8000 milliseconds, and a timeout or a failed fetch both give null, so the
    // caller cannot tell them apart.
    val resp = withTimeoutOrNull(8000) {
        fetchWebsiteHomeResp()
    } ?: return null

    val rowMap = resp.rows.associate { it.id to it.items }

    // Drops non-OTT TV and releases flagged upcoming relative to now, then deduplicates by
    // mediaKey keeping the first copy before sorting newest first.
    fun prep(items: List<WebsiteMediaCardDto>, isTvOverride: Boolean? = null): List<MovieDto> {
        return items
            .map { it.toMovieDto(isTvOverride) }
            .filter { dto ->
                // TV entries are kept only when they are OTT web series; upcoming releases are dropped
                if (dto.isTv && !isOttWebSeries(dto)) {
                    return@filter false
                }
                !ReleaseDateUtils.isUpcomingFuture(dto.displayDate, now)
            }
            .let { formatMoviesInMemory(it, isTvOverride) }
            .distinctBy { it.mediaKey }
            .let { sortByReleaseDateDesc(it) }
    }

    val hero = prep(resp.hero)
    val regionalTheaters = prep(rowMap["theaters"] ?: emptyList(), isTvOverride = false)
    val trendingMovies = prep(rowMap["trending"] ?: emptyList())
    val movies = prep(rowMap["movies"] ?: emptyList())
    val series = prep(rowMap["tv"] ?: emptyList(), isTvOverride = true)
    val indian = prep(rowMap["indian"] ?: emptyList())
    val anime = prep(rowMap["anime"] ?: emptyList())
    val asiaTopRated = prep(rowMap["toprated"] ?: emptyList(), isTvOverride = false)
    val hollywoodAction = prep(rowMap["action"] ?: emptyList())

    // Concatenation order decides which copy survives deduplication: trending wins over movies,
    // and movies win over hero.
    val trendingMovieRail = sortByReleaseDateDesc(
        (trendingMovies.filter { !it.isTv } + movies.filter { !it.isTv } + hero.filter { !it.isTv })
            .distinctBy { it.mediaKey }
    )

    val trendingSeriesRail = sortByReleaseDateDesc(
        (series + trendingMovies.filter { it.isTv } + hero.filter { it.isTv })
            .distinctBy { it.mediaKey }
    )

    val indiaMovies = sortByReleaseDateDesc(indian.filter { !it.isTv })
    val indiaTv = sortByReleaseDateDesc(indian.filter { it.isTv })

    val homeHasContent = listOf(
        hero, regionalTheaters, trendingMovieRail, trendingSeriesRail, indian, anime, asiaTopRated, hollywoodAction
    ).any { it.isNotEmpty() }
    if (!homeHasContent) return null

    // The movies slot falls back to regionalTheaters when no non-TV movie survives.
    return AppHomeBundle(
        trendingMovieRail,
        trendingSeriesRail,
        indiaMovies,
        indiaTv,
        emptyList(),
        emptyList(),
        emptyList(),
        sortByReleaseDateDesc(movies.filter { !it.isTv }.ifEmpty { regionalTheaters }),
        asiaTopRated,
        regionalTheaters,
        emptyList(),
        hollywoodAction,
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        anime,
        emptyList(),
        emptyList(),
        emptyList()
    )
}
