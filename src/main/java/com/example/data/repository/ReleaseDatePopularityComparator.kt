/*
 * Defers to the wrapped comparator and, only on its ties, puts higher popularity first, using
 * voteAverage as a Double where popularity is null. Elements must be MovieDto.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class ReleaseDatePopularityComparator<T>(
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
