/*
 * Bundles one movie with a click callback as a no-argument action that passes the movie's id and
 * TV flag.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto

internal class MovieIdAndTypeClickAction(
    private val onMovieClick: (Int, Boolean) -> Unit,
    private val movie: MovieDto
) : () -> Unit {
    override fun invoke() {
        onMovieClick(movie.id, movie.isTv)
    }
}
