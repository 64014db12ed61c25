/*
 * Binds one movie to a watchlist toggle handler, giving a parameterless action that passes that
 * movie.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto

private class MovieWatchlistToggle(
    private val onToggleWatchlist: (MovieDto) -> Unit,
    private val movie: MovieDto,
) : () -> Unit {
    override fun invoke() {
        onToggleWatchlist(movie)
    }
}
