/*
 * Requests only the first page of search results for the query.
 */
package com.example.ui.viewmodel

import com.example.data.model.PagedMediaResult

internal suspend fun MovieViewModel.fetchSearchPage(
    query: String,
): PagedMediaResult = repository.searchMoviesPage(query, 1)
