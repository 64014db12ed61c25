/*
 * Binds one history entry to the open-details callback, so a card can fire it without arguments.
 */
package com.example.ui.components

import com.example.data.local.WatchHistoryEntity

internal class ContinueWatchingDetailsAction(
    private val onOpenDetails: (WatchHistoryEntity) -> Unit,
    private val item: WatchHistoryEntity
) : () -> Unit {
    override operator fun invoke() {
        onOpenDetails(item)
    }
}
