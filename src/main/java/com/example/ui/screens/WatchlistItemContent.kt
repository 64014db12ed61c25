/*
 * Renders the watchlist row at a given list index as a WatchlistCard and wires its gestures to
 * selection state and the view model. The selection set and mode flag are MutableState holders
 * owned by the caller, so every row reads and writes the same values. A long press starts
 * selection mode, later taps toggle keys, and sending to a friend narrows the selection to one
 * item before raising the share-dialog flag.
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
    private val onMovieClick: (Int, String) -> Unit,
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
            {
                // In selection mode a click toggles the item, otherwise it opens the details
                if (isSelectionMode.value) {
                    selectedKeys.value = if (isSelected) {
                        selectedKeys.value - item.mediaKey
                    } else {
                        selectedKeys.value + item.mediaKey
                    }
                } else {
                    onMovieClick(item.id, item.mediaType)
                }
            }
        }

        val onLongClick = androidx.compose.runtime.remember(item) {
            {
                // A long press starts selection mode with this item selected
                if (!isSelectionMode.value) {
                    isSelectionMode.value = true
                    selectedKeys.value = setOf(item.mediaKey)
                }
            }
        }

        val onSaveReminder = androidx.compose.runtime.remember(viewModel, item) {
            { viewModel.saveReminder(item) }
        }

        val onSendToFriend = androidx.compose.runtime.remember(item, viewModel) {
            {
                // The selection is narrowed to this item and prepareShare is called before the
                // dialog flag flips, so both are in place when the dialog opens.
                selectedKeys.value = setOf(item.mediaKey)
                viewModel.prepareShare(item)
                showShareDialog.value = true
            }
        }

        val onDeleteItem = androidx.compose.runtime.remember(viewModel, item) {
            { viewModel.removeFromWatchlist(item) }
        }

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
