/*
 * Defers to the wrapped comparator and, only on its ties, puts higher popularity first, using
 * voteAverage where popularity is null.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class ReleaseDatePopularityComparator(
    private val thenByDescending: Comparator<MovieDto>
) : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int {
        val primary = thenByDescending.compare(a, b)
        if (primary != 0) return primary
        return compareValues(
            b.popularity ?: b.voteAverage,
            a.popularity ?: a.voteAverage
        )
    }
}
