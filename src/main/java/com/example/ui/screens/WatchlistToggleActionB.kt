/*
 * A no-argument action that toggles the captured movie's watchlist entry through the view model
 * each time it runs.
 */
package com.example.ui.screens

internal class WatchlistToggleActionB(
    private val viewModel: com.example.ui.viewmodel.MovieViewModel,
    private val movie: com.example.data.model.MovieDto
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleWatchlistForMovie(movie)
    }
}
