/*
 * Binds one history entry to the resume-play callback, giving a no-argument action that passes
 * that entry.
 */
package com.example.ui.components

import com.example.data.local.WatchHistoryEntity

internal class ContinueWatchingPlayAction(
    private val onResumePlay: (WatchHistoryEntity) -> Unit,
    private val item: WatchHistoryEntity
) : () -> Unit {
    override operator fun invoke() {
        onResumePlay(item)
    }
}
