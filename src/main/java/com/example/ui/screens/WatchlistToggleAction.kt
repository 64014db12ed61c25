/*
 * A click callback that toggles the bound movie's watchlist state through the view model.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto
import com.example.ui.viewmodel.MovieViewModel

internal class WatchlistToggleAction(
    private val viewModel: MovieViewModel,
    private val movie: MovieDto,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleWatchlistForMovie(movie)
    }
}
