/*
 * Orders MovieDto elements by popularity, or by vote average when popularity is absent, highest
 * first.
 */
package com.example.ui.viewmodel

import com.example.data.model.MovieDto

internal class PopularityDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val mb = b as MovieDto
        val pb = mb.popularity ?: mb.voteAverage
        val ma = a as MovieDto
        val pa = ma.popularity ?: ma.voteAverage
        return compareValues(pb, pa)
    }
}
