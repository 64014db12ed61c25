/*
 * When the wrapped comparator returns zero, ranks higher popularity ahead; a null popularity falls
 * back to voteAverage converted to Double. Both arguments are cast to MovieDto.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class UpcomingPopularityComparator<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = thenByDescending.compare(a, b)
        if (primary != 0) return primary
        val second = b as MovieDto
        val first = a as MovieDto
        return compareValues(
            second.popularity ?: second.voteAverage.toDouble(),
            first.popularity ?: first.voteAverage.toDouble()
        )
    }
}
