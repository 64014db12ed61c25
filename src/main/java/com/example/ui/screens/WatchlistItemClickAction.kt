/*
 * A tap handler for a watchlist row: in selection mode it adds or removes the row's mediaKey in
 * the shared selectedKeys state, and otherwise it passes movieId and isTv to onMovieClick.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.WatchlistEntity

// In selection mode a tap toggles the item's selection; otherwise it opens the details.
internal class WatchlistItemClickAction(
    private val isSelected: Boolean,
    private val item: WatchlistEntity,
    private val onMovieClick: Function2<Int, Boolean, Unit>,
    private val isSelectionMode: MutableState<Boolean>,
    private val selectedKeys: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        if (isSelectionMode.value) {
            val current = selectedKeys.value
            // The choice rests on the isSelected flag captured at construction, and a new set is
            // assigned rather than mutated: for example, {a, b} minus b gives {a}.
            selectedKeys.value = if (isSelected) current - item.mediaKey else current + item.mediaKey
        } else {
            onMovieClick(item.movieId, item.isTv)
        }
    }
}
