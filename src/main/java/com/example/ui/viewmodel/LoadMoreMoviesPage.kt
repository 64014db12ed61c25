/*
 * Fetches a further page of movies for the given filter, always from the first category (index 0).
 */
package com.example.ui.viewmodel

import com.example.data.model.MediaFilter
import com.example.data.model.PagedMediaResult

internal suspend fun MovieViewModel.loadMoreMoviesPage(
    nextPage: Int,
    filter: MediaFilter,
): PagedMediaResult =
    repository.getMoviesPage(
        categoryIndex = 0,
        page = nextPage,
        filter = filter,
    )
