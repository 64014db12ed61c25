/*
 * Removes one row from the watchlist through the view model, identifying it by both movieId and
 * isTv.
 */
package com.example.ui.screens

import com.example.data.local.WatchlistEntity
import com.example.ui.viewmodel.MovieViewModel

internal class WatchlistRemoveAction(
    private val viewModel: MovieViewModel,
    private val item: WatchlistEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.removeFromWatchlist(item.movieId, item.isTv)
    }
}
