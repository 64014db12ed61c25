/*
 * Builds one page of movie search results from two sources: the site catalog is queried first,
 * TMDB search is added under a condition, then both lists are merged, persisted through the
 * repository and wrapped with a page count.
 */
package com.example.data.repository

import com.example.data.model.PagedMediaResult

internal class SearchMoviesPageFetch(
    private val repository: MovieRepository,
    private val query: String,
    private val page: Int,
) {
    suspend fun run(): PagedMediaResult? {
        // Movie search: catalog results, supplemented by the TMDB search endpoint,
        // merged and deduplicated by media key with catalog entries first.
        val website = repository.websiteApi()
        // A response that is not ok, or whose apiVersion is below the repository's required
        // version, is discarded, so an outdated server counts as an empty result.
        val catalog = try {
            website.getCatalog(type = "movie", query = query, page = page)
                .takeIf { it.ok && it.apiVersion >= repository.requiredApiVersion }
        } catch (e: Exception) {
            // A failed catalog lookup counts as no result; the TMDB pass still runs.
            null
        }
        // Anything not marked "tv" is kept as a movie, including entries whose media type is null.
        val ottMovies = (catalog?.items ?: emptyList())
            .filter { !it.mediaType.equals("tv", ignoreCase = true) }
            .map { it.toMovieDto(false) }
        // TMDB is asked when the catalog found nothing, or on page 1 unless the
        // catalog's answer already came from a TMDB source.
        val ottSource = catalog?.source.orEmpty()
        val ottQuotaExhausted = ottSource.contains("tmdb", ignoreCase = true)
        // For example, page 2 with three catalog movies skips TMDB, and page 1 whose catalog
        // source contains "tmdb" skips it too unless the catalog list was empty.
        val tmdb = if (ottMovies.isEmpty() || (page == 1 && !ottQuotaExhausted)) {
            try {
                website.tmdbSearch(page = page, query = query)
                    .takeIf { it.ok && it.apiVersion >= repository.requiredApiVersion }
            } catch (e: Exception) {
                // The TMDB fetch is best-effort; a failure counts as no result.
                null
            }
        } else {
            null
        }
        val tmdbMovies = (tmdb?.items ?: emptyList())
            .filter { !it.mediaType.equals("tv", ignoreCase = true) }
            .map { it.toMovieDto(false) }
        // distinctBy keeps the first item per media key, so a catalog entry wins over its TMDB
        // duplicate.
        val all = (ottMovies + tmdbMovies).distinctBy { it.mediaKey }
        // SearchMoviesPageRequest replaces this null with an empty page.
        if (all.isEmpty()) return null
        // Persist the batch and get the formatted list back.
        val normalized = repository.persistAndFormatMovies(all, forceIsTv = false)
        // Takes the largest of both sources' counts and the current page: catalog 3, TMDB 5, page
        // 2 gives 5 and hasNext true; with neither response on page 4 it gives 4 and hasNext
        // false.
        val totalPages = maxOf(catalog?.totalPages ?: 1, maxOf(tmdb?.totalPages ?: 1, page))
        return PagedMediaResult(
            items = normalized,
            page = page,
            totalPages = totalPages,
            hasMore = page < totalPages && normalized.isNotEmpty(),
        )
    }
}
