/*
 * Requests one catalog page of TV series with the caller's filters and keeps web series on the
 * right side of now for the upcoming or released tab. It then persists, formats and orders them.
 * The requested page goes to the API as its page. Null marks a failure or an older API version,
 * which is distinct from an empty page.
 */
package com.example.data.repository

import com.example.data.model.MediaFilter
import com.example.data.model.MediaSortOption
import com.example.data.model.PagedMediaResult
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.CancellationException

/** One page of the TV series tab — server genre/language/country/year/rating/sort; OTT web series only. */
internal suspend fun MovieRepository.fetchTvSeriesPage(
    categoryName: String,
    filter: MediaFilter,
    effectiveGte: String?,
    effectiveLte: String?,
    isUpcomingTab: Boolean,
    categoryIndex: Int,
    effectiveSort: String,
    page: Int,
    now: Long,
): PagedMediaResult? {
    return try {
        val service = websiteApi()
        val filterYear = filter.yearFilter?.exactYear
        val res = service.getCatalog(
            type = "tv",
            category = categoryName,
            genreId = filter.genreId,
            country = filter.countryCode,
            language = filter.languageCode,
            year = filterYear,
            dateGte = effectiveGte,
            dateLte = effectiveLte,
            minRating = filter.minRating,
            page = page,
            sort = effectiveSort,
        )
        if (!res.ok || res.apiVersion < requiredApiVersion) return null

        val pageItems = res.items.map { it.toMovieDto(isTv = true) }
        val ottPage = pageItems.filter { mapped ->
            val dateOk = if (isUpcomingTab) ReleaseDateUtils.isUpcomingFuture(mapped.displayDate, now)
            else !ReleaseDateUtils.isUpcomingFuture(mapped.displayDate, now)
            isOttWebSeries(mapped) && dateOk
        }

        var formatted = persistAndFormatMovies(ottPage, forceIsTv = true)
        // Upcoming items are sorted soonest first. NEWEST sorts newest first. Other options keep
        // the server order.
        formatted = when {
            isUpcomingTab -> sortUpcomingAsc(formatted)
            filter.sortOption == MediaSortOption.NEWEST -> sortByReleaseDateDesc(formatted)
            else -> formatted
        }

        // Page 3 with a reported 1 becomes 3, so hasMore is false. A page that filtering left
        // empty still has more while later server pages exist.
        val totalPages = res.totalPages.coerceAtLeast(page)
        PagedMediaResult(
            items = formatted,
            page = page,
            totalPages = totalPages,
            hasMore = page < totalPages,
        )
    } catch (e: CancellationException) { throw e } catch (e: Exception) { null }
}
