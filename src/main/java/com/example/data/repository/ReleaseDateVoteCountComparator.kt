/*
 * Breaks ties of the wrapped comparator by descending voteCount, so among items it ranks equal the
 * most-voted comes first; elements must be MovieDto.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class ReleaseDateVoteCountComparator<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = thenByDescending.compare(a, b)
        if (primary != 0) return primary
        return compareValues((b as MovieDto).voteCount, (a as MovieDto).voteCount)
    }
}
