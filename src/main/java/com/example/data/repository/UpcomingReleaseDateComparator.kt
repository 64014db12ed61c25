/*
 * Orders MovieDto items by release date, earliest first; unparseable dates become Long.MAX_VALUE,
 * so they fall after every dated item.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils
import kotlin.comparisons.compareValues

class UpcomingReleaseDateComparator : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int = compareValues(
        ReleaseDateUtils.parseDateMidnightMillis(a.displayDate) ?: Long.MAX_VALUE,
        ReleaseDateUtils.parseDateMidnightMillis(b.displayDate) ?: Long.MAX_VALUE
    )
}
