/*
 * Re-keys each emitted watch history list by mediaId, so a later entry with a repeated id wins.
 */
package com.example.ui.viewmodel

import com.example.data.local.WatchHistoryEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun Flow<List<WatchHistoryEntity>>.watchHistoryByMediaId(): Flow<Map<Int, WatchHistoryEntity>> =
    this.map { list -> list.associateBy { it.mediaId } }
