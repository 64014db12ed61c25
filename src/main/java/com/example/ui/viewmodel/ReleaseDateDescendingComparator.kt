/*
 * Casts both elements to MovieDto and compares their parsed midnight timestamps with the arguments
 * swapped, which gives descending order.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto
import com.example.util.ReleaseDateUtils

/** Ordena a lista pela data de lançamento ([MovieDto.displayDate]), mais recentes primeiro. */
internal class ReleaseDateDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val mb = b as MovieDto
        // When parsing yields null, Long.MIN_VALUE puts that item after every dated one.
        val tb = ReleaseDateUtils.parseDateMidnightMillis(mb.displayDate)
            ?: Long.MIN_VALUE
        val ma = a as MovieDto
        val ta = ReleaseDateUtils.parseDateMidnightMillis(ma.displayDate)
            ?: Long.MIN_VALUE
        return compareValues(tb, ta)
    }
}
