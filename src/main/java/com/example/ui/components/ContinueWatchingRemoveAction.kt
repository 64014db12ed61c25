/*
 * Binds a history entry to the remove callback; invoking it passes only the entry's mediaId.
 */
package com.example.ui.components

import com.example.data.local.WatchHistoryEntity

internal class ContinueWatchingRemoveAction(
    private val onRemove: (Int) -> Unit,
    private val item: WatchHistoryEntity
) : () -> Unit {
    override operator fun invoke() {
        onRemove(item.mediaId)
    }
}
