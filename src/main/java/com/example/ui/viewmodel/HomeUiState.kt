/*
 * Holds the whole home screen state as one immutable value: featured and trending rows, fixed
 * genre spotlights, genres, per-category shelves, the current category or genre selection, and
 * loading and error flags. Category shelves are keyed by a string id shared by categoryShelfItems,
 * loadingCategoryShelfIds and loadedCategoryShelfIds.
 */
package com.example.ui.viewmodel

import com.example.data.model.GenreDto
import com.example.data.model.HomeCategoryCatalog
import com.example.data.model.HomeCategoryItem
import com.example.data.model.MovieDto

/**
 * As a data class, equality compares every field and copy yields a changed snapshot. The defaults
 * describe the state before any data arrives: isLoading true, no error, the ALL tab, trending
 * window 0, nothing selected, and the full category catalog.
 */
data class HomeUiState(
    val featuredItems: List<MovieDto> = emptyList(),
    val featuredMovie: MovieDto? = null,
    val activeHomeTab: String = "ALL",
    val trendingMovies: List<MovieDto> = emptyList(),
    val trendingTv: List<MovieDto> = emptyList(),
    val trendingWindowIndex: Int = 0,
    val indiaTrendingMovies: List<MovieDto> = emptyList(),
    val indiaTrendingTv: List<MovieDto> = emptyList(),
    val netflixTrendingMovies: List<MovieDto> = emptyList(),
    val netflixTrendingTv: List<MovieDto> = emptyList(),
    val primeTrendingAll: List<MovieDto> = emptyList(),
    val popularMovies: List<MovieDto> = emptyList(),
    val topRatedMovies: List<MovieDto> = emptyList(),
    val nowPlayingMovies: List<MovieDto> = emptyList(),
    val upcomingReleases: List<MovieDto> = emptyList(),
    val actionSpotlight: List<MovieDto> = emptyList(),
    val comedySpotlight: List<MovieDto> = emptyList(),
    val crimeThrillerSpotlight: List<MovieDto> = emptyList(),
    val scifiFantasySpotlight: List<MovieDto> = emptyList(),
    val horrorMysterySpotlight: List<MovieDto> = emptyList(),
    val animeAnimationSpotlight: List<MovieDto> = emptyList(),
    val romanceDramaSpotlight: List<MovieDto> = emptyList(),
    val documentarySpotlight: List<MovieDto> = emptyList(),
    val genres: List<GenreDto> = emptyList(),
    val allCategories: List<HomeCategoryItem> = HomeCategoryCatalog.allCategories,
    val categoryShelfItems: Map<String, List<MovieDto>> = emptyMap(),
    val loadingCategoryShelfIds: Set<String> = emptySet(),
    val loadedCategoryShelfIds: Set<String> = emptySet(),
    val selectedCategory: HomeCategoryItem? = null,
    val selectedCategoryItems: List<MovieDto> = emptyList(),
    val isLoadingSelectedCategory: Boolean = false,
    val selectedGenreId: Int? = null,
    val isLoading: Boolean = true,
    val error: String? = null
)
