/*
 * Builds the request for one page of a movies tab by mapping the tab index to a category and
 * deriving the sort and date bounds. It serves the result through apiCache, keyed by tab, page,
 * day and filter, and calls catalogPage on a miss. A missing result becomes an empty final page.
 */
package com.example.data.repository

import com.example.data.model.MediaFilter
import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import com.example.util.ReleaseDateUtils

internal suspend fun MovieRepository.moviesPage(
    categoryIndex: Int,
    forceRefresh: Boolean,
    filter: MediaFilter,
    page: Int,
): PagedMediaResult {
    val nowMs = System.currentTimeMillis()
    val isUpcomingTab = categoryIndex == 2
    val today = ReleaseDateUtils.todayIsoDate(nowMs)
    val tomorrow = ReleaseDateUtils.tomorrowIsoDate(nowMs)
    val baseUrl = currentBaseUrl()

    if (forceRefresh) {
        // A forced refresh clears the HTTP cache and also passes forceRefresh to apiCache.
        WebsiteClient.clearHttpCache(appContext)
    }

    val category = when (categoryIndex) {
        1 -> "top_rated"
        2 -> "upcoming"
        3 -> "now_playing"
        else -> "popular"
    }

    val effectiveSort = if (isUpcomingTab) "upcoming" else toWebsiteSortParam(filter.sortOption)
    val yearGte = filter.yearFilter?.gteDate
    val yearLte = filter.yearFilter?.lteDate
    val effectiveGte = when {
        // Upcoming dates start no earlier than tomorrow, and maxOf keeps the later of the two ISO
        // date strings.
        isUpcomingTab && yearGte != null -> maxOf(yearGte, tomorrow)
        isUpcomingTab -> tomorrow
        else -> yearGte
    }
    val effectiveLte = if (isUpcomingTab) {
        yearLte
    } else {
        // Other tabs never reach past today, and a year filter's end date is clipped to today.
        yearLte?.let { minOf(it, today) } ?: today
    }

    // Because today is part of the key, a new day uses a fresh entry regardless of the 20-minute
    // TTL.
    val cacheKey = "movies_page_c${categoryIndex}_p${page}_${today}_${cacheKey(filter)}"
    return apiCache.getOrFetch(
        baseUrl = baseUrl,
        logicalKey = cacheKey,
        ttlMs = 1_200_000L,
        type = PagedMediaResult::class.java,
        forceRefresh = forceRefresh,
        shouldCache = { result: PagedMediaResult -> result.items.isNotEmpty() },
        fetcher = {
            catalogPage(
                categoryName = category,
                filter = filter,
                effectiveGte = effectiveGte,
                effectiveLte = effectiveLte,
                categoryIndex = categoryIndex,
                effectiveSort = effectiveSort,
                isUpcomingTab = isUpcomingTab,
                page = page,
                nowMs = nowMs,
            )
        },
    ) ?: PagedMediaResult(
        items = emptyList(),
        page = page,
        totalPages = 1,
        hasMore = false,
    )
}
