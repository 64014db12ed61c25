/*
 * When the wrapped comparator returns zero, ranks higher popularity ahead; a null popularity falls
 * back to voteAverage.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class UpcomingPopularityComparator(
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
