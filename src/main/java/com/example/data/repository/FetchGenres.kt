/*
 * Forwards forceRefresh straight to getGenres, adding no handling of its own.
 */
package com.example.data.repository

import com.example.data.model.GenreDto

suspend fun MovieRepository.fetchGenres(forceRefresh: Boolean) : List<GenreDto> = getGenres(forceRefresh)
