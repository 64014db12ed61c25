/*
 * Builds the home screen's rails from one combined app-home response, and falls back to
 * fetchHomeViaParallelCatalog when that response or its sections are missing. buildAppHomeBundle
 * converts each section's cards to MovieDto and sends them through prepMovies, prepTv or
 * prepMixed. These helpers filter by release date against the same now value, format the items,
 * drop duplicate mediaKey values and sort them. The prepared lists go to a background cache save
 * before the bundle is returned.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.data.model.WebsiteMediaCardDto
import com.example.util.ReleaseDateUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun MovieRepository.buildAppHomeBundle(
    trendingWindow: String,
    now: Long,
    forceRefresh: Boolean,
): AppHomeBundle? {
    // Only FetchAppHomeResponse sets this flag, when the server rejects the API. When it is set,
    // the function returns null and skips the parallel catalog fallback.
    val serverRejectedApi = AtomicBoolean()
    // If the 45,000 ms limit runs out, withTimeoutOrNull yields null. Unless the server has
    // already rejected the API, control then reaches the fallback at the end.
    val response = withTimeoutOrNull(45_000L) {
        FetchAppHomeResponse(this@buildAppHomeBundle, trendingWindow, serverRejectedApi).run()
    }
    if (serverRejectedApi.get()) return null
    val s = response?.sections
    // Both the response and its sections must be present. Otherwise no bundle is built here and
    // the parallel catalog path is used instead.
    if (response != null && s != null) {
        val movies = fun(list: List<WebsiteMediaCardDto>): List<MovieDto> =
            prepMovies(list.map { it.toMovieDto(isTv = false) }, now)
        val tv = fun(list: List<WebsiteMediaCardDto>): List<MovieDto> =
            prepTv(list.map { it.toMovieDto(isTv = true) }, now)
        val trendingMovies = movies(s.trendingMovies)
        val trendingTv = tv(s.trendingTv)
        val indiaMovies = movies(s.indiaMovies)
        val indiaTv = tv(s.indiaTv)
        val netflixMovies = movies(s.netflixMovies)
        val netflixTv = tv(s.netflixTv)
        val primeHits = prepMixed(s.primeHits.map { it.toMovieDto() }, now)
        val popularMovies = movies(s.popularMovies)
        val topRatedMovies = movies(s.topRatedMovies)
        val nowPlayingMovies = movies(s.nowPlayingMovies)
        val upcomingMovies = prepMovies(
            s.upcomingMovies.map { it.toMovieDto(isTv = false) },
            now,
            upcoming = true,
        )
        val upcomingTv = prepTv(
            s.upcomingTv.map { it.toMovieDto(isTv = true) },
            now,
            upcoming = true,
        )
        // Upcoming movies and series are merged into one rail. distinctBy keeps the first
        // occurrence, so a movie wins over a series with the same mediaKey. The ascending sort
        // puts the nearest release first.
        val upcoming = sortUpcomingAsc((upcomingMovies + upcomingTv).distinctBy { it.mediaKey })
        val spotlight = fun(list: List<WebsiteMediaCardDto>): List<MovieDto> =
            prepMixed(list.map { it.toMovieDto() }, now)
        val action = spotlight(s.actionSpotlight)
        val comedy = spotlight(s.comedySpotlight)
        val crime = spotlight(s.crimeSpotlight)
        val scifi = spotlight(s.scifiSpotlight)
        val horror = spotlight(s.horrorSpotlight)
        val anime = spotlight(s.animeSpotlight)
        val romance = spotlight(s.romanceSpotlight)
        val docs = spotlight(s.documentarySpotlight)

        // Only the merged upcoming list is persisted, not its separate movie and TV parts.
        val persist = listOf(
            trendingMovies,
            trendingTv,
            indiaMovies,
            indiaTv,
            netflixMovies,
            netflixTv,
            primeHits,
            popularMovies,
            topRatedMovies,
            nowPlayingMovies,
            upcoming,
            action,
            comedy,
            crime,
            scifi,
            horror,
            anime,
            romance,
            docs,
        )
        scheduleBackgroundCacheSave(persist)

        return AppHomeBundle(
            trendingMovies = trendingMovies,
            trendingTv = trendingTv,
            indiaMovies = indiaMovies,
            indiaTv = indiaTv,
            netflixMovies = netflixMovies,
            netflixTv = netflixTv,
            primeAll = primeHits,
            popularMovies = popularMovies,
            topRatedMovies = topRatedMovies,
            nowPlayingMovies = nowPlayingMovies,
            upcomingReleases = upcoming,
            actionSpotlight = action,
            comedySpotlight = comedy,
            crimeSpotlight = crime,
            scifiSpotlight = scifi,
            horrorSpotlight = horror,
            animeSpotlight = anime,
            romanceSpotlight = romance,
            documentarySpotlight = docs,
            genres = response.genres,
        )
    }
    return fetchHomeViaParallelCatalog(trendingWindow, now, forceRefresh)
}

private fun MovieRepository.prepMovies(
    list: List<MovieDto>,
    now: Long,
    upcoming: Boolean = false,
): List<MovieDto> {
    // The upcoming flag splits titles by release date. With upcoming set, only future-dated titles
    // are kept. Otherwise they are dropped, so a title dated after now shows in the upcoming rail
    // and never in trending or popular.
    val filtered = list.filter { m ->
        if (upcoming) {
            ReleaseDateUtils.isUpcomingFuture(m.displayDate, now)
        } else {
            !ReleaseDateUtils.isUpcomingFuture(m.displayDate, now)
        }
    }
    // Duplicates are removed after formatting, keeping the first item for each mediaKey. Upcoming
    // lists sort ascending and all others newest first.
    val out = formatMoviesInMemory(filtered, forceIsTv = false).distinctBy { it.mediaKey }
    return if (upcoming) sortUpcomingAsc(out) else sortByReleaseDateDesc(out)
}

private fun MovieRepository.prepTv(
    list: List<MovieDto>,
    now: Long,
    upcoming: Boolean = false,
): List<MovieDto> {
    // Series must pass isOttWebSeries before the date filter is applied.
    val filtered = list
        .filter { isOttWebSeries(it) }
        .filter { m ->
            if (upcoming) {
                ReleaseDateUtils.isUpcomingFuture(m.displayDate, now)
            } else {
                !ReleaseDateUtils.isUpcomingFuture(m.displayDate, now)
            }
        }
    val out = formatMoviesInMemory(filtered, forceIsTv = true).distinctBy { it.mediaKey }
    return if (upcoming) sortUpcomingAsc(out) else sortByReleaseDateDesc(out)
}

private fun MovieRepository.prepMixed(list: List<MovieDto>, now: Long): List<MovieDto> {
    // Drops series that fail isOttWebSeries and every future-dated title. Mixed rails have no
    // upcoming mode.
    val filtered = list.filterNot { m ->
        (m.isTv && !isOttWebSeries(m)) || ReleaseDateUtils.isUpcomingFuture(m.displayDate, now)
    }
    // Movies and series are formatted separately with their own isTvSeries flag, then joined. On a
    // shared mediaKey the movie copy is kept.
    val movies = formatMoviesInMemory(filtered.filterNot { it.isTv }, forceIsTv = false)
    val series = formatMoviesInMemory(filtered.filter { it.isTv }, forceIsTv = true)
    val out = (movies + series).distinctBy { it.mediaKey }
    return sortByReleaseDateDesc(out)
}
