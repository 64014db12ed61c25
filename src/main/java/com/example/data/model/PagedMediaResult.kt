/*
 * One page of movie results, with its paging position and whether more pages follow.
 */
package com.example.data.model

data class PagedMediaResult(
    val items: List<MovieDto>,
    val page: Int,
    val totalPages: Int,
    val hasMore: Boolean
)
