/*
 * The pages of the bottom navigation bar, in bar order: each with its route, its label and the
 * icons for the selected and unselected state.
 */
package com.example.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each page is a singleton subclass. The route is the navigation destination string, and the title
 * is the bar label. Routes should stay distinct, because navigation tells pages apart by route.
 */
sealed class Screen(val route: String, val title: String, val selectedIcon: ImageVector, val unselectedIcon: ImageVector) {
    /**
     * As a data object, each page prints as its plain name, such as "Home", in toString.
     */
    data object Home : Screen("home", "Home", Icons.Filled.Home, Icons.Outlined.Home)
    data object Movies : Screen("movies", "Movies", Icons.Filled.Movie, Icons.Outlined.Movie)
    data object Series : Screen("series", "Series", Icons.Filled.Tv, Icons.Outlined.Tv)
    data object Watchlist : Screen("watchlist", "Watchlist", Icons.Filled.Bookmark, Icons.Outlined.BookmarkBorder)
    data object Search : Screen("search", "Search", Icons.Filled.Search, Icons.Outlined.Search)
    data object Settings : Screen("settings", "Settings", Icons.Filled.Settings, Icons.Outlined.Settings)

    companion object {
        /**
         * The getter builds a new list on every read, in the order the bar shows its items. A new
         * Screen appears in the bar only once it is added here.
         */
        val bottomNavItems: List<Screen> get() = listOf(Home, Movies, Series, Watchlist, Search, Settings)
    }
}
