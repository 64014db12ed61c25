/*
 * Room data-access interface for the watchlist table, whose rows can be addressed both by numeric
 * id and by the string mediaKey. Each lookup, existence check, delete and watched-flag update
 * comes in an id form and a mediaKey form. The two forms match rows independently, so callers have
 * to use the key their rows were saved under.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WatchlistDao {
    @Query("SELECT * FROM watchlist ORDER BY addedAt DESC")
    fun getAllWatchlist(): Flow<List<WatchlistEntity>>

    @Query("SELECT * FROM watchlist WHERE movieId = :id LIMIT 1")
    suspend fun getWatchlistMovieById(id: Int): WatchlistEntity?

    @Query("SELECT * FROM watchlist WHERE mediaKey = :mediaKey LIMIT 1")
    suspend fun getWatchlistMovieByKey(mediaKey: String): WatchlistEntity?

    @Query("SELECT EXISTS(SELECT 1 FROM watchlist WHERE movieId = :id)")
    suspend fun isInWatchlist(id: Int): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM watchlist WHERE mediaKey = :mediaKey)")
    suspend fun isInWatchlistByKey(mediaKey: String): Boolean

    /**
     * Emits again whenever the watchlist table changes, so a screen can observe membership without
     * polling.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM watchlist WHERE mediaKey = :mediaKey)")
    fun isInWatchlistFlow(mediaKey: String): Flow<Boolean>

    /**
     * REPLACE overwrites an existing row with the same primary key instead of failing, unlike
     * update, which changes only rows that already exist.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(movie: WatchlistEntity)

    @Update
    suspend fun update(movie: WatchlistEntity)

    @Delete
    suspend fun delete(movie: WatchlistEntity)

    @Query("DELETE FROM watchlist WHERE movieId = :id")
    suspend fun deleteById(id: Int)

    @Query("DELETE FROM watchlist WHERE mediaKey = :mediaKey")
    suspend fun deleteByKey(mediaKey: String)

    @Query("UPDATE watchlist SET isWatched = :isWatched WHERE movieId = :id")
    suspend fun updateWatchedStatus(id: Int, isWatched: Boolean)

    @Query("UPDATE watchlist SET isWatched = :isWatched WHERE mediaKey = :mediaKey")
    suspend fun updateWatchedStatusByKey(mediaKey: String, isWatched: Boolean)
}
