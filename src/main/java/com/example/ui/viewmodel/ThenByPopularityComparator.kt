/*
 * Wraps another comparator and, only when it reports a tie, orders the MovieDto elements by
 * popularity.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto

internal class ThenByPopularityComparator(
    private val previous: Comparator<MovieDto>,
) : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Popularity falls back to voteAverage when it is null.
        val pb = b.popularity ?: b.voteAverage
        val pa = a.popularity ?: a.voteAverage
        // The arguments are swapped so higher scores come first.
        return compareValues(pb, pa)
    }
}
