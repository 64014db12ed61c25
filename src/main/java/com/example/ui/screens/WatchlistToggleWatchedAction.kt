/*
 * Forwards a tap on a row's watched control to the view model, passing the row's current isWatched
 * value along with movieId and isTv.
 */
package com.example.ui.screens

import com.example.data.local.WatchlistEntity
import com.example.ui.viewmodel.MovieViewModel

internal class WatchlistToggleWatchedAction(
    private val viewModel: MovieViewModel,
    private val item: WatchlistEntity
) : Function0<Unit> {
    override fun invoke() {
        viewModel.toggleWatchedStatus(item.movieId, item.isWatched, item.isTv)
    }
}
