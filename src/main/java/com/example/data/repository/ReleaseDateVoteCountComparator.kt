/*
 * Breaks ties of the wrapped comparator by descending voteCount, so among items it ranks equal the
 * most-voted comes first.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import kotlin.comparisons.compareValues

class ReleaseDateVoteCountComparator(
    private val thenByDescending: Comparator<MovieDto>
) : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int {
        val primary = thenByDescending.compare(a, b)
        if (primary != 0) return primary
        return compareValues(b.voteCount, a.voteCount)
    }
}
