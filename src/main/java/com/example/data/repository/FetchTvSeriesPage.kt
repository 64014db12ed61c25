/*
 * Builds one page of a TV series listing from a category index, a filter and a page number. It
 * maps the index to a website category and sort key and clamps the filter's release-date window
 * around today or tomorrow. The page is then served through the repository's API cache, which
 * calls the website only on a miss, when the entry has expired, or on a forced refresh.
 */
package com.example.data.repository

import com.example.data.model.MediaFilter
import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils

suspend fun MovieRepository.getTvSeriesPage(
    categoryIndex: Int,
    forceRefresh: Boolean,
    filter: MediaFilter,
    page: Int
): PagedMediaResult {
    val now = System.currentTimeMillis()
    // Index 2 is the only upcoming case: it forces the "upcoming" sort and is the only case whose
    // window may reach past today.
    val isUpcomingForTv = categoryIndex == 2
    val today = ReleaseDateUtils.todayIsoDate(now)
    val tomorrow = ReleaseDateUtils.tomorrowIsoDate(now)
    val baseUrl = currentBaseUrl()
    // A forced refresh clears the HTTP cache here and is also passed to getOrFetch, so neither
    // cache layer returns stale data.
    if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
    val category = when (categoryIndex) {
        1 -> "top_rated"
        2 -> "upcoming"
        3 -> "now_playing"
        else -> "popular"
    }
    val sortBy = if (isUpcomingForTv) "upcoming" else toWebsiteSortParam(filter.sortOption)
    val lte = filter.yearFilter?.lteDate
    val gte = filter.yearFilter?.gteDate
    val includeFuture = isUpcomingForTv
    // Upcoming lists start no earlier than tomorrow; all others end no later than today.
    val safeFrom = when {
        // ISO date strings compare in date order, so maxOf keeps whichever of the filter's start
        // and tomorrow is later.
        includeFuture && gte != null -> maxOf(gte, tomorrow)
        includeFuture -> tomorrow
        else -> gte
    }
    // Non-upcoming lists with no end date end at today, while upcoming lists keep the filter's end
    // date, which may be null.
    val safeTo = if (includeFuture) lte else (lte?.let { minOf(it, today) } ?: today)
    // Including today in the key means cached pages are not reused across days.
    val cacheKey = "tv_page_c${categoryIndex}_p${page}_${today}_${cacheKey(filter)}"
    // The TTL is 20 minutes, and an empty page fails validation. A null result becomes an empty
    // page with one total page and no further pages.
    return apiCache.getOrFetch(
        baseUrl = baseUrl,
        logicalKey = cacheKey,
        ttlMs = 1_200_000L,
        type = PagedMediaResult::class.java,
        forceRefresh = forceRefresh,
        shouldCache = { it.items.isNotEmpty() },
        fetcher = {
            fetchTvSeriesPage(
                categoryName = category,
                filter = filter,
                effectiveGte = safeFrom,
                effectiveLte = safeTo,
                isUpcomingTab = includeFuture,
                categoryIndex = categoryIndex,
                effectiveSort = sortBy,
                page = page,
                now = now
            )
        }
    ) ?: PagedMediaResult(emptyList(), page, 1, false)
}
