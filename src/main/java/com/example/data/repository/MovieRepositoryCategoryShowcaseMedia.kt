/*
 * Builds the media list for one home category by branching on its catalog type. "now_playing" and
 * "awards" each fetch one page of the site catalog, then filter, format and dedupe it in memory.
 * Every other type calls categoryShowcaseMedia and merges its two lists. All paths end sorted
 * newest first by the repository, and network or parse failures become an empty list instead of an
 * exception.
 */
package com.example.data.repository

import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils
import kotlinx.coroutines.coroutineScope

/**
 * todayIso caps catalog queries at releases up to today, now is the clock used to drop titles that
 * are still upcoming, and sortParam only reaches the split-loading path.
 */
internal class MovieRepositoryCategoryShowcaseMedia(
    private val category: HomeCategoryItem,
    private val repository: MovieRepository,
    private val todayIso: String,
    private val now: Long,
    private val sortParam: String
) {
    suspend operator fun invoke(): List<MovieDto> {
        if (category.catalogType == "now_playing") {
            val response = try {
                repository.websiteApi().getCatalog(
                    type = "movie",
                    category = "now_playing",
                    dateLte = todayIso,
                    sort = "latest",
                    page = 1
                )
            } catch (_: Exception) {
                null
            } ?: return emptyList()
            return try {
                // A response that is not ok, or whose apiVersion is below the repository's
                // required version, is treated as empty rather than parsed.
                if (!response.ok || response.apiVersion < repository.requiredApiVersion) return emptyList()
                val parsed = response.items.map { it.toMovieDto(isTv = false) }
                    .filter { !ReleaseDateUtils.isUpcomingFuture(it.displayDate, now) }
                    .let { repository.formatMoviesInMemory(it, forceIsTv = false) }
                    .distinctBy { it.mediaKey }
                repository.sortByReleaseDateDesc(parsed)
            } catch (_: Exception) {
                emptyList()
            }
        }
        if (category.catalogType == "awards") {
            val response = try {
                repository.websiteApi().getCatalog(
                    type = "awards",
                    dateLte = todayIso,
                    sort = "latest",
                    page = 1
                )
            } catch (_: Exception) {
                null
            } ?: return emptyList()
            return try {
                if (!response.ok || response.apiVersion < repository.requiredApiVersion) return emptyList()
                // isTvSeries is null because the awards query mixes movies and series, and each
                // item keeps whatever kind it carries.
                val parsed = response.items.map { it.toMovieDto(isTv = null) }
                    .filter {
                        // A TV entry survives only if the repository counts it as an OTT web
                        // series, and movies skip this check.
                        if (it.isTv && !repository.isOttWebSeries(it)) return@filter false
                        !ReleaseDateUtils.isUpcomingFuture(it.displayDate, now)
                    }
                    .let { repository.formatMoviesInMemory(it) }
                    .distinctBy { it.mediaKey }
                repository.sortByReleaseDateDesc(parsed)
            } catch (_: Exception) {
                emptyList()
            }
        }
        // Other categories load movies and web series separately, then merge the top of each
        val (movies, webSeries) = coroutineScope { repository.categoryShowcaseMedia(this, category, todayIso, sortParam, now) }
        // Each side is capped at 10 before deduplication, so at most 20 items remain. For example,
        // 15 movies and 4 series give 14 items before any duplicates are removed.
        val merged = (movies.take(10) +
            webSeries.take(10))
            .distinctBy { it.mediaKey }
        val sorted = repository.sortByReleaseDateDesc(merged)
        // Only this merged path schedules a cache save, and it passes the sorted list as a
        // one-element batch.
        repository.scheduleBackgroundCacheSave(listOf(sorted))
        return sorted
    }
}
