/*
 * Orders MovieDto items newest release first; dates ReleaseDateUtils cannot parse become
 * Long.MIN_VALUE and sink to the end. Any element that is not a MovieDto makes the cast throw.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils
import kotlin.comparisons.compareValues

class ReleaseDateDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        ReleaseDateUtils.parseDateMidnightMillis((b as MovieDto).displayDate) ?: Long.MIN_VALUE,
        ReleaseDateUtils.parseDateMidnightMillis((a as MovieDto).displayDate) ?: Long.MIN_VALUE
    )
}
