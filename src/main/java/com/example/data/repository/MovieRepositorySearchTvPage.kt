/*
 * Returns a page of TV search results through apiCache with a 15-minute TTL, and an empty result
 * for a blank query or a null cache answer.
 */
package com.example.data.repository

import com.example.data.local.ApiResponseCache
import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import java.util.Locale

internal suspend fun MovieRepository.loadSearchTvPage(
    query: String,
    page: Int,
    forceRefresh: Boolean
): PagedMediaResult {
    if (query.isBlank()) return PagedMediaResult(emptyList(), page, 1, false)

    val baseUrl = currentBaseUrl()
    // "Lost " and "lost" share cache key search_tv_lost_p1, but SearchTvPageFetch still receives the
    // untrimmed query.
    val normalizedQuery = query.trim().lowercase(Locale.US)
    if (forceRefresh) WebsiteClient.clearHttpCache(appContext)
    return apiCache.getOrFetch(
        baseUrl = baseUrl,
        logicalKey = "search_tv_${normalizedQuery}_p$page",
        ttlMs = ApiResponseCache.TTL_SEARCH_MS,
        type = PagedMediaResult::class.java,
        forceRefresh = forceRefresh,
        shouldCache = { it.items.isNotEmpty() },
        fetcher = { SearchTvPageFetch(this, query, page).run() }
    ) ?: PagedMediaResult(emptyList(), page, 1, false)
}
