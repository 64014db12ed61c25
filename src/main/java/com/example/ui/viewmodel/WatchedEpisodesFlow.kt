/*
 * Turns each emitted list of watched episodes into a map keyed by (seasonNumber, episodeNumber)
 * and emits one map per upstream list, kept in list order.
 */
package com.example.ui.viewmodel

import com.example.data.local.WatchedEpisodeEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WatchedEpisodesFlow(
    private val source: Flow<List<WatchedEpisodeEntity>>,
) : Flow<Map<Pair<Int, Int>, WatchedEpisodeEntity>> {
    override suspend fun collect(collector: FlowCollector<Map<Pair<Int, Int>, WatchedEpisodeEntity>>) {
        source.collect { list ->
            // Capacity for the whole list without resizing (at least 16)
            val size = list.size
            // For example, 10 items give 10 / 0.75 + 1 = 14, which is raised to 16, and 100 items
            // give 134.
            val capacity = (
                if (size < 3) size + 1
                else if (size < (1 shl 30)) (size / 0.75f + 1.0f).toInt()
                else Int.MAX_VALUE
                ).coerceAtLeast(16)
            val map = LinkedHashMap<Pair<Int, Int>, WatchedEpisodeEntity>(capacity)
            for (e in list) {
                // A later entry with the same season and episode replaces the value but keeps the
                // first entry's position.
                map[e.seasonNumber to e.episodeNumber] = e
            }
            collector.emit(map)
        }
    }
}
