/*
 * Room data-access interface for two tables: watch_history holds one row per title, keyed by
 * mediaId, and watched_episodes holds one row per episode, keyed by series, season and episode.
 * Reads are either Flows that re-emit whenever the queried table changes, or one-shot suspend
 * lookups. Writes replace whole rows. The tables are cleared and deleted separately, so fully
 * forgetting a series takes both deleteWatchHistoryById and deleteWatchedEpisodesForSeries.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchHistoryDao {
    @Query("SELECT * FROM watch_history ORDER BY lastWatchedAt DESC")
    fun getAllWatchHistory(): Flow<List<WatchHistoryEntity>>

    /**
     * Room stores the Boolean isTv as an integer, so 0 selects movies and 1 selects series, each
     * listed most recent first.
     */
    @Query("SELECT * FROM watch_history WHERE isTv = 0 ORDER BY lastWatchedAt DESC")
    fun getMovieWatchHistory(): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE isTv = 1 ORDER BY lastWatchedAt DESC")
    fun getSeriesWatchHistory(): Flow<List<WatchHistoryEntity>>

    @Query("SELECT * FROM watch_history WHERE mediaId = :mediaId LIMIT 1")
    suspend fun getWatchHistoryById(mediaId: Int): WatchHistoryEntity?

    @Query("SELECT * FROM watch_history WHERE mediaId = :mediaId LIMIT 1")
    fun getWatchHistoryByIdFlow(mediaId: Int): Flow<WatchHistoryEntity?>

    @Query("SELECT * FROM watched_episodes WHERE seriesId = :seriesId ORDER BY seasonNumber ASC, episodeNumber ASC")
    fun getWatchedEpisodesForSeriesFlow(seriesId: Int): Flow<List<WatchedEpisodeEntity>>

    @Query("SELECT * FROM watched_episodes WHERE seriesId = :seriesId AND seasonNumber = :seasonNumber AND episodeNumber = :episodeNumber LIMIT 1")
    suspend fun getWatchedEpisode(seriesId: Int, seasonNumber: Int, episodeNumber: Int): WatchedEpisodeEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWatchHistory(item: WatchHistoryEntity)

    /**
     * REPLACE on the composite key overwrites every column of an existing episode row, so unset
     * fields fall back to the entity defaults.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWatchedEpisode(episode: WatchedEpisodeEntity)

    @Query("DELETE FROM watch_history")
    suspend fun clearAllWatchHistory()

    @Query("DELETE FROM watched_episodes")
    suspend fun clearAllWatchedEpisodes()

    @Query("DELETE FROM watch_history WHERE mediaId = :mediaId")
    suspend fun deleteWatchHistoryById(mediaId: Int)

    @Query("DELETE FROM watched_episodes WHERE seriesId = :seriesId")
    suspend fun deleteWatchedEpisodesForSeries(seriesId: Int)
}
