/*
 * Fetches only the first page of TV search results from the repository.
 */
package com.example.ui.viewmodel

import com.example.data.model.PagedMediaResult

internal suspend fun MovieViewModel.searchTvFirstPage(query: String): PagedMediaResult =
    repository.searchTvPage(query, page = 1)
