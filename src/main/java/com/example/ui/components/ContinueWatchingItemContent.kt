/*
 * Renders one continue-watching row of a lazy list. It reads the entry at the given index and
 * passes it to ContinueWatchingCard together with three prebuilt play, details and remove actions.
 */
package com.example.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.local.WatchHistoryEntity

internal class ContinueWatchingItemContent(
    private val items: List<WatchHistoryEntity>,
    private val onResumePlay: (WatchHistoryEntity) -> Unit,
    private val onOpenDetails: (WatchHistoryEntity) -> Unit,
    private val onRemove: (Int) -> Unit
) {
    @Suppress("UNUSED_PARAMETER")
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Each action is remembered with its callback and item as keys, so the same instance
        // survives recomposition until either of them changes.
        ContinueWatchingCard(
            item,
            remember(onResumePlay, item) { ContinueWatchingPlayAction(onResumePlay, item) },
            remember(onOpenDetails, item) { ContinueWatchingDetailsAction(onOpenDetails, item) },
            remember(onRemove, item) { ContinueWatchingRemoveAction(onRemove, item) }
        )
    }
}
