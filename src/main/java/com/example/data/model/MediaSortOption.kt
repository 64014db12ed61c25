/*
 * Lists sort choices, each with a label and separate sort keys for movie and TV queries.
 */
package com.example.data.model

enum class MediaSortOption(
    val label: String,
    val movieApiValue: String,
    val tvApiValue: String
) {
    POPULARITY("Most Popular", "popularity.desc", "popularity.desc"),
    TOP_RATED("Highest Rated", "vote_average.desc", "vote_average.desc"),
    /**
     * Only NEWEST differs by kind: movies sort on primary release date, TV on first air date.
     */
    NEWEST("Release Date", "primary_release_date.desc", "first_air_date.desc"),
    MOST_VOTED("Most Voted", "vote_count.desc", "vote_count.desc")
}
