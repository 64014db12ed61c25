/*
 * Wraps another comparator and, only when it reports a tie, orders the MovieDto elements by
 * popularity.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto

internal class ThenByPopularityComparator<T>(
    private val previous: Comparator<T>,
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        val mb = b as MovieDto
        // Popularity falls back to voteAverage when it is null.
        val pb = mb.popularity ?: mb.voteAverage
        val ma = a as MovieDto
        val pa = ma.popularity ?: ma.voteAverage
        // The arguments are swapped so higher scores come first.
        return compareValues(pb, pa)
    }
}
