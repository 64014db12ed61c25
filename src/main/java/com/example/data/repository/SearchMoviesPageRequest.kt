/*
 * Turns one movie search page request into a result cached through the repository's apiCache: a
 * blank query returns early, otherwise the trimmed, lowercased query and the page number form a
 * cache key, and SearchMoviesPageFetch supplies the data on a miss.
 */
package com.example.data.repository

import com.example.data.model.PagedMediaResult
import com.example.data.remote.WebsiteClient
import java.util.Locale

internal class SearchMoviesPageRequest(
    private val repository: MovieRepository,
    private val query: String,
    private val page: Int,
    private val forceRefresh: Boolean,
) {
    suspend fun run(): PagedMediaResult {
        // A blank query yields an empty first page without any lookup.
        if (query.isBlank()) {
            return PagedMediaResult(emptyList(), page, 1, hasMore = false)
        }

        // Cached per base URL, query and page for 15 minutes.
        val baseUrl = repository.currentBaseUrl()

        val rawQuery = query.trim()
        val normalizedQuery = rawQuery.lowercase(Locale.US)
        if (forceRefresh) WebsiteClient.clearHttpCache(repository.appContext)
        // Case and surrounding spaces do not change the key, so "Cats " and "cats" share one
        // entry, while the fetch below still receives the original untrimmed query.
        val cacheKey = "search_movies_${normalizedQuery}_p${page}"
        // forceRefresh both clears the HTTP cache above and is passed on here; a null from
        // getOrFetch becomes an empty page reporting totalPages 1.
        return repository.apiCache.getOrFetch(
            baseUrl,
            cacheKey,
            SEARCH_CACHE_FRESHNESS_MS,
            PagedMediaResult::class.java,
            forceRefresh,
            { result: PagedMediaResult -> result.items.isNotEmpty() },
            { SearchMoviesPageFetch(repository, query, page).run() },
        ) ?: PagedMediaResult(emptyList(), page, 1, hasMore = false)
    }

    companion object {
        private const val SEARCH_CACHE_FRESHNESS_MS = 15 * 60 * 1000L
    }
}
