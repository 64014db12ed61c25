/*
 * Turns a per-movie click handler into a parameterless action by storing the movie and passing it
 * on each call.
 */
package com.example.ui.screens

import com.example.data.model.MovieDto

// Click callback bound to a single movie
internal class MovieMediaClick(
    private val onMediaClick: (MovieDto) -> Unit,
    private val movie: MovieDto,
) : () -> Unit {
    override fun invoke() {
        onMediaClick(movie)
    }
}
