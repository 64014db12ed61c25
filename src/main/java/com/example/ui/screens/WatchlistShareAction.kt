/*
 * A share handler for one watchlist row: it replaces the whole selection with this row's key,
 * clears the view model's share feedback, and then sets the flag that shows the share dialog.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.local.WatchlistEntity
import com.example.ui.viewmodel.MovieViewModel

// Selects only this item and opens the share dialog.
internal class WatchlistShareAction(
    private val item: WatchlistEntity,
    private val viewModel: MovieViewModel,
    private val selectedKeys: MutableState<Set<String>>,
    private val showShareDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Any earlier selection of several items is dropped, so exactly one key is selected.
        selectedKeys.value = setOf(item.mediaKey)
        viewModel.clearShareFeedback()
        showShareDialog.value = true
    }
}
