/*
 * Builds one page of TV search results the same way the movie fetch does, but asks the catalog for
 * TV and keeps only items that repository.isOttWebSeries accepts after
 * conversion with the TV flag.
 */
package com.example.data.repository

import com.example.data.model.PagedMediaResult

internal class SearchTvPageFetch(
    private val repository: MovieRepository,
    private val query: String,
    private val page: Int,
) {
    suspend fun run(): PagedMediaResult? {
        // TV search: catalog results, supplemented by the TMDB search endpoint;
        // only entries accepted by isOttWebSeries are kept, deduplicated by media key.
        val website = repository.websiteApi()
        // As in the movie search, a response that is not ok or whose apiVersion is below the
        // required version is treated as no response.
        val response = try {
            website.getCatalog(type = "tv", query = query, page = page)
                .takeIf { it.ok && it.apiVersion >= repository.requiredApiVersion }
        } catch (e: Exception) {
            // A failed catalog lookup counts as no result; the TMDB pass still runs.
            null
        }
        // Catalog entries without a media type count as TV here.
        val ottShows = (response?.items ?: emptyList())
            .filter { it.mediaType?.equals("tv", ignoreCase = true) ?: true }
            .map { it.toMovieDto(true) }
            .filter { repository.isOttWebSeries(it) }
        // TMDB is asked when the catalog found nothing, or on page 1 unless the
        // catalog's answer already came from a TMDB source.
        val ottSource = response?.source.orEmpty()
        val ottQuotaExhausted = ottSource.contains("tmdb", ignoreCase = true)
        // The isOttWebSeries filter runs before this test, so a page whose catalog shows were all
        // rejected still triggers the TMDB search.
        val tmdb = if (ottShows.isEmpty() || (page == 1 && !ottQuotaExhausted)) {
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
        // Unlike the catalog pass, TMDB items need an explicit "tv" media type, so a null type is
        // dropped here.
        val tmdbShows = (tmdb?.items ?: emptyList())
            .filter { it.mediaType.equals("tv", ignoreCase = true) }
            .map { it.toMovieDto(true) }
            .filter { repository.isOttWebSeries(it) }
        // The first occurrence per media key wins, so catalog shows take precedence over their
        // TMDB duplicates.
        val movies = (ottShows + tmdbShows).distinctBy { it.mediaKey }
        if (movies.isEmpty()) return null
        // Persist the batch and get the formatted list back.
        val persisted = repository.persistAndFormatMovies(movies, forceIsTv = true)
        // Same rule as for movies: catalog 1, TMDB 7, page 3 gives 7 pages, and hasNext is true as
        // long as the persisted list is not empty.
        val totalPages = maxOf(response?.totalPages ?: 1, maxOf(tmdb?.totalPages ?: 1, page))
        return PagedMediaResult(persisted, page, totalPages, hasMore = page < totalPages && persisted.isNotEmpty())
    }
}
