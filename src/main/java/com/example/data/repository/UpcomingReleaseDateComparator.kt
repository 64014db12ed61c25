/*
 * Orders MovieDto items by release date, earliest first; unparseable dates become Long.MAX_VALUE,
 * so they fall after every dated item.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils
import kotlin.comparisons.compareValues

class UpcomingReleaseDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        ReleaseDateUtils.parseDateMidnightMillis((a as MovieDto).displayDate) ?: Long.MAX_VALUE,
        ReleaseDateUtils.parseDateMidnightMillis((b as MovieDto).displayDate) ?: Long.MAX_VALUE
    )
}
