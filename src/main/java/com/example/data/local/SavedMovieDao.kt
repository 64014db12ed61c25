/*
 * Room access to saved_movies: a Flow of the whole table, a lookup by id, replace-on-conflict
 * inserts and one-shot lists split by media type.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SavedMovieDao {
    @Query("SELECT * FROM saved_movies")
    fun getAllSavedMoviesFlow(): Flow<List<SavedMovieEntity>>

    @Query("SELECT * FROM saved_movies WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): SavedMovieEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: SavedMovieEntity)

    /**
     * REPLACE overwrites any row whose key conflicts, so an existing id is replaced in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<SavedMovieEntity>)

    /**
     * Movies (isTv = 0) and series (isTv = 1), earliest release date first.
     */
    @Query("SELECT * FROM saved_movies WHERE isTv = 0 ORDER BY releaseDate ASC")
    suspend fun getUpcomingMoviesSnapshot(): List<SavedMovieEntity>

    @Query("SELECT * FROM saved_movies WHERE isTv = 1 ORDER BY releaseDate ASC")
    suspend fun getUpcomingTvSnapshot(): List<SavedMovieEntity>
}
