/*
 * A long-press handler for a watchlist row that turns on the shared isSelectionMode state and adds
 * the row's mediaKey to selectedKeys.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.WatchlistEntity

// A long press enters selection mode with this item selected.
internal class WatchlistItemLongClickAction(
    private val item: WatchlistEntity,
    private val isSelectionMode: MutableState<Boolean>,
    private val selectedKeys: MutableState<Set<String>>
) : Function0<Unit> {
    override fun invoke() {
        // Once selection mode is on, a long press does nothing and the selection stays as it is.
        if (!isSelectionMode.value) {
            isSelectionMode.value = true
            selectedKeys.value = selectedKeys.value + item.mediaKey
        }
    }
}
