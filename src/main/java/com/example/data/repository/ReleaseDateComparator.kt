/*
 * Defines a private MovieDto comparator keyed on displayDate, parsed to midnight milliseconds by
 * ReleaseDateUtils.
 */
package com.example.data.repository

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

/**
 * Orders releases from earliest to latest by display date. Missing or unparseable dates sort last.
 */
private class ReleaseDateComparator : Comparator<MovieDto> {
    override fun compare(o1: MovieDto, o2: MovieDto): Int {
        // Null parses become Long.MAX_VALUE, so two undated items compare as equal.
        val t1 = ReleaseDateUtils.parseDateMidnightMillis(o1.displayDate) ?: Long.MAX_VALUE
        val t2 = ReleaseDateUtils.parseDateMidnightMillis(o2.displayDate) ?: Long.MAX_VALUE
        return compareValues(t1, t2)
    }
}
