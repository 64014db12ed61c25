/*
 * Three watchlist filter choices, declared without any matching logic of their own.
 */
package com.example.ui.viewmodel

enum class WatchlistFilter {
    ALL,
    UNWATCHED,
    WATCHED
}
