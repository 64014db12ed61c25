/*
 * A click callback that reports the bound movie's id to onMovieClick.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto

internal class MovieClickAction(
    private val onMovieClick: (Int) -> Unit,
    private val movie: MovieDto,
) : Function0<Unit> {
    override fun invoke() {
        onMovieClick(movie.id)
    }
}
