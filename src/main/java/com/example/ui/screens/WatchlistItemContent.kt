/*
 * Renders the watchlist row at a given list index as a WatchlistCard and wires its gestures to
 * selection state and the view model. The selection set and mode flag are MutableState holders
 * owned by the caller, so every row reads and writes the same values. A long press starts
 * selection mode, later taps toggle keys, and sending to a friend narrows the selection to one
 * item before raising the share-dialog flag. Each gesture goes through its Watchlist*Action.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.data.local.WatchlistEntity
import com.example.ui.viewmodel.MovieViewModel

// Content of a single watchlist row in the lazy list.
internal class WatchlistItemContent(
    private val items: List<WatchlistEntity>,
    private val onMovieClick: (Int, Boolean) -> Unit,
    private val viewModel: MovieViewModel,
    private val selectedKeys: MutableState<Set<String>>,
    private val isSelectionMode: MutableState<Boolean>,
    private val showShareDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must match items.size.
        val item = items[index]
        val isSelected = item.mediaKey in selectedKeys.value
        val selectionMode = isSelectionMode.value

        // isSelected is captured by value, so it must be a remember key; without it a tap would
        // toggle against a stale state. Example: with {a, b} selected, tapping b yields {a}.
        val onClick = androidx.compose.runtime.remember(isSelected, item, onMovieClick) {
            WatchlistItemClickAction(isSelected, item, onMovieClick, isSelectionMode, selectedKeys)
        }
        val onLongClick = androidx.compose.runtime.remember(item) { WatchlistItemLongClickAction(item, isSelectionMode, selectedKeys) }
        // The card's reminder slot marks the entry watched or unwatched.
        val onSaveReminder = androidx.compose.runtime.remember(viewModel, item) { WatchlistToggleWatchedAction(viewModel, item) }
        val onSendToFriend = androidx.compose.runtime.remember(item, viewModel) {
            WatchlistShareAction(item, viewModel, selectedKeys, showShareDialog)
        }
        val onDeleteItem = androidx.compose.runtime.remember(viewModel, item) { WatchlistRemoveAction(viewModel, item) }

        WatchlistCard(
            item = item,
            isSelectionMode = selectionMode,
            isSelected = isSelected,
            onClick = onClick,
            onLongPress = onLongClick,
            onSaveReminder = onSaveReminder,
            onSendToFriend = onSendToFriend,
            onDeleteItem = onDeleteItem
        )
    }
}
