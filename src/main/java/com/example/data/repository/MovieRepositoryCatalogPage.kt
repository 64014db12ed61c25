/*
 * Requests one page of the movie catalog, converts the items, filters them by release date against
 * nowMs, persists and formats them, then sorts them and wraps them in a paged result. A failed
 * response, outdated API version or any other exception yields null, so the caller can fall back;
 * a cancellation goes on to the caller.
 */
package com.example.data.repository

import com.example.data.model.MediaFilter
import com.example.data.model.MediaSortOption
import com.example.data.model.PagedMediaResult
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.CancellationException

internal suspend fun MovieRepository.catalogPage(
    categoryName: String,
    filter: MediaFilter,
    effectiveGte: String?,
    effectiveLte: String?,
    categoryIndex: Int,
    effectiveSort: String,
    isUpcomingTab: Boolean,
    page: Int,
    nowMs: Long,
): PagedMediaResult? {
    return try {
        val response = websiteApi().getCatalog(
            type = "movie",
            category = categoryName,
            genreId = filter.genreId,
            country = filter.countryCode,
            language = filter.languageCode,
            year = filter.yearFilter?.exactYear,
            dateGte = effectiveGte,
            dateLte = effectiveLte,
            minRating = filter.minRating,
            minVotes = if (categoryIndex == 1 || effectiveSort == "rating") {
                // Top-rated or rating sort asks for at least 150 votes, except on the upcoming
                // tab.
                if (isUpcomingTab) null else 150
            } else {
                null
            },
            sort = effectiveSort,
            page = page,
        )
        if (!response.ok || response.apiVersion < requiredApiVersion) {
            return null
        }

        val raw = response.items.map { item -> item.toMovieDto(false) }
        // The upcoming tab keeps only future releases; the other tabs drop them.
        val filtered = raw.filter { movie ->
            if (isUpcomingTab) {
                ReleaseDateUtils.isUpcomingFuture(movie.displayDate, nowMs)
            } else {
                !ReleaseDateUtils.isUpcomingFuture(movie.displayDate, nowMs)
            }
        }
        val movies = persistAndFormatMovies(filtered, false).let { list ->
            when {
                isUpcomingTab -> sortUpcomingAsc(list)
                filter.sortOption == MediaSortOption.NEWEST -> sortByReleaseDateDesc(list)
                else -> list
            }
        }

        PagedMediaResult(
            items = movies,
            page = page,
            totalPages = response.totalPages.coerceAtLeast(page),
            hasMore = page < response.totalPages.coerceAtLeast(page),
        )
    } catch (e: CancellationException) {
        // A search that a newer one cancels is no failure: its empty page must not be kept.
        throw e
    } catch (e: Exception) {
        null
    }
}
