/*
 * Orders MovieDto items newest release first; dates ReleaseDateUtils cannot parse become
 * Long.MIN_VALUE and sink to the end.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils
import kotlin.comparisons.compareValues

class ReleaseDateDescComparator : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int = compareValues(
        ReleaseDateUtils.parseDateMidnightMillis(b.displayDate) ?: Long.MIN_VALUE,
        ReleaseDateUtils.parseDateMidnightMillis(a.displayDate) ?: Long.MIN_VALUE
    )
}
