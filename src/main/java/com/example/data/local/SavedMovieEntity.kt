/*
 * Stores one saved movie or TV title in flat form and rebuilds the network MovieDto from it,
 * routing the single title and date into the movie or TV fields according to isTv.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.data.model.MovieDto

@Entity(tableName = "saved_movies")
data class SavedMovieEntity(
    @PrimaryKey val id: Int,
    val title: String,
    val isTv: Boolean,
    val releaseDate: String,
    val isUpcoming: Boolean,
    val posterPath: String?,
    val backdropPath: String?,
    val overview: String?,
    val voteAverage: Double,
    val genreIdsCsv: String = "",
    val updatedAt: Long = System.currentTimeMillis()
) {
    fun toMovieDto(): MovieDto {
        // Blank or malformed entries are dropped, so "12, x,,35" yields [12, 35]; an empty result
        // becomes null rather than an empty list.
        val ids = genreIdsCsv
            .split(",")
            .mapNotNull { it.trim().toIntOrNull() }
            .ifEmpty { null }
        return MovieDto(
            id = id,
            title = if (!isTv) title else null,
            name = if (isTv) title else null,
            overview = overview,
            posterPath = posterPath,
            backdropPath = backdropPath,
            releaseDate = if (!isTv) releaseDate else null,
            firstAirDate = if (isTv) releaseDate else null,
            voteAverage = voteAverage,
            genreIds = ids,
            mediaType = if (isTv) "tv" else "movie"
        )
    }
}
