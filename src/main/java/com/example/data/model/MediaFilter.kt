/*
 * Holds the user's media filter choices, each null when unset, and counts how many differ from the
 * defaults.
 */
package com.example.data.model

data class MediaFilter(
    val genreId: Int? = null,
    val yearFilter: YearRangeFilter? = null,
    val countryCode: String? = null,
    val languageCode: String? = null,
    val minRating: Double? = null,
    val sortOption: MediaSortOption = MediaSortOption.NEWEST
) {
    /**
     * The default NEWEST sort counts as inactive, so MediaFilter() gives 0, while a genre plus
     * TOP_RATED gives 2.
     */
    val activeCount: Int
        get() = listOfNotNull(
            genreId,
            yearFilter,
            countryCode,
            languageCode,
            minRating,
            sortOption.takeIf { it != MediaSortOption.NEWEST }
        ).size

    val hasAnyFilter: Boolean
        get() = activeCount > 0
}
