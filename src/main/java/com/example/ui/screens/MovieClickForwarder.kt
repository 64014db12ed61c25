/*
 * Adapts a single-movie callback into one that receives the movie's id and whether it is TV.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto

internal class MovieClickForwarder(
    private val onMovieClick: (Int, Boolean) -> Unit
) : (MovieDto) -> Unit {
    override fun invoke(m: MovieDto) {
        onMovieClick(m.id, m.isTv)
    }
}
