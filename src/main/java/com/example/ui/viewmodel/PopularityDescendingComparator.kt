/*
 * Orders MovieDto elements by popularity, or by vote average when popularity is absent, highest
 * first.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto

internal class PopularityDescendingComparator : Comparator<MovieDto> {
    override fun compare(a: MovieDto, b: MovieDto): Int {
        val pb = b.popularity ?: b.voteAverage
        val pa = a.popularity ?: a.voteAverage
        return compareValues(pb, pa)
    }
}
