/*
 * Filters a watchlist by watched state, then sorts it by newest added, highest rating, or title
 * ignoring case.
 */
package com.example.ui.viewmodel

import com.example.data.local.WatchlistEntity

internal class WatchlistItemsCombiner {
    fun combine(
        list: List<WatchlistEntity>,
        filter: WatchlistFilter,
        sort: WatchlistSort
    ): List<WatchlistEntity> {
        val filtered = when (filter) {
            WatchlistFilter.ALL -> list
            WatchlistFilter.UNWATCHED -> list.filter { !it.isWatched }
            WatchlistFilter.WATCHED -> list.filter { it.isWatched }
        }
        return when (sort) {
            WatchlistSort.DATE_ADDED -> filtered.sortedByDescending { it.addedAt }
            WatchlistSort.RATING -> filtered.sortedByDescending { it.voteAverage }
            // Lowercasing puts "alien" before "Batman"; these sorts are stable, so ties keep their
            // filtered order.
            WatchlistSort.TITLE -> filtered.sortedBy { it.title.lowercase() }
        }
    }
}
