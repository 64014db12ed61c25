/*
 * Wraps the view model as a movie callback, so each invocation toggles that movie's watchlist
 * entry.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto
import com.example.ui.viewmodel.MovieViewModel

internal class MovieWatchlistToggle(
    private val viewModel: MovieViewModel
) : (MovieDto) -> Unit {
    override fun invoke(m: MovieDto) {
        viewModel.toggleWatchlistForMovie(m)
    }
}

/**
 * Binds one movie to a watchlist toggle handler, giving a parameterless action that passes that
 * movie.
 */
internal class MovieWatchlistToggleAction(
    private val onToggleWatchlist: (MovieDto) -> Unit,
    private val movie: MovieDto,
) : () -> Unit {
    override fun invoke() {
        onToggleWatchlist(movie)
    }
}
