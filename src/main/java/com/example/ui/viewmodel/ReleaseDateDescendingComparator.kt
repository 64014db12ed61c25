/*
 * Compares the movies' parsed midnight timestamps with the arguments swapped, which gives
 * descending order.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

/** Orders the list by release date ([MovieDto.displayDate]), newest first. */
internal class ReleaseDateDescendingComparator : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int {
        // When parsing yields null, Long.MIN_VALUE puts that item after every dated one.
        val tb = ReleaseDateUtils.parseDateMidnightMillis(b.displayDate)
            ?: Long.MIN_VALUE
        val ta = ReleaseDateUtils.parseDateMidnightMillis(a.displayDate)
            ?: Long.MIN_VALUE
        return compareValues(tb, ta)
    }
}
