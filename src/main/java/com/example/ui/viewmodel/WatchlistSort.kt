/*
 * Three watchlist sort keys, declared without any comparison logic of their own.
 */
package com.example.ui.viewmodel

enum class WatchlistSort {
    DATE_ADDED,
    RATING,
    TITLE
}
