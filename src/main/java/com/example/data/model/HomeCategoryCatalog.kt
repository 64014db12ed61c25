/*
 * Holds the fixed, ordered list of home category entries, each an immutable HomeCategoryItem. An
 * entry chooses its content by one or more criteria: a catalogType string, movie and TV genre ids,
 * an origin country with a language, or a minimum rating. Several entries share the same genre
 * ids, so the category id, not the genre, is what tells entries apart.
 */
package com.example.data.model

/**
 * Because this is a singleton object, the list is built once on first access and shared by every
 * caller.
 */
object HomeCategoryCatalog {
    /**
     * The 28 ids in this list are distinct, and each entry leaves unused filters null. "music" has
     * a movie genre but no TV genre. "critics_choice" sets only minRating 8.0. "anime" and
     * "animation" carry the same genre pair and differ only by originalLanguage "ja".
     * "south_indian" stores two language codes joined by '|' in one string. No entry here sets
     * watchProviderId.
     */
    val allCategories: List<HomeCategoryItem> = listOf(
        HomeCategoryItem("now_playing", "In Theaters", "Now playing in cinemas", catalogType = "now_playing", accentHex = 0xFFE50914L),
        HomeCategoryItem("action", "Action", "High-octane thrills", movieGenreId = 28, tvGenreId = 10759, accentHex = 0xFFE50914L),
        HomeCategoryItem("adventure", "Adventure", "Epic expeditions", movieGenreId = 12, tvGenreId = 10759, accentHex = 0xFFFF6D00L),
        HomeCategoryItem("bollywood", "Bollywood", "Hindi blockbusters", originCountry = "IN", originalLanguage = "hi", accentHex = 0xFFFFB300L),
        HomeCategoryItem("south_indian", "South Indian", "Tamil & Telugu hits", originCountry = "IN", originalLanguage = "ta|te", accentHex = 0xFF00BFA5L),
        HomeCategoryItem("kdrama", "K-Drama", "Korean fan favorites", originCountry = "KR", originalLanguage = "ko", accentHex = 0xFFEC407AL),
        HomeCategoryItem("anime", "Anime", "Japanese animation", movieGenreId = 16, tvGenreId = 16, originalLanguage = "ja", accentHex = 0xFF7C4DFFL),
        HomeCategoryItem("awarded", "Awarded", "Oscar & festival winners", catalogType = "awards", accentHex = 0xFFFFD54FL),
        HomeCategoryItem("comedy", "Comedy", "Laugh out loud", movieGenreId = 35, tvGenreId = 35, accentHex = 0xFFFFC107L),
        HomeCategoryItem("crime", "Crime", "Heists & detectives", movieGenreId = 80, tvGenreId = 80, accentHex = 0xFFD50000L),
        HomeCategoryItem("drama", "Drama", "Acclaimed stories", movieGenreId = 18, tvGenreId = 18, accentHex = 0xFF2979FFL),
        HomeCategoryItem("scifi", "Sci-Fi", "Futuristic worlds", movieGenreId = 878, tvGenreId = 10765, accentHex = 0xFF00B0FFL),
        HomeCategoryItem("fantasy", "Fantasy", "Magic & legends", movieGenreId = 14, tvGenreId = 10765, accentHex = 0xFFAB47BCL),
        HomeCategoryItem("horror", "Horror", "Chills & scares", movieGenreId = 27, tvGenreId = 9648, accentHex = 0xFFB71C1CL),
        HomeCategoryItem("thriller", "Thriller", "Edge-of-seat suspense", movieGenreId = 53, tvGenreId = 80, accentHex = 0xFFFF5722L),
        HomeCategoryItem("mystery", "Mystery", "Whodunit & secrets", movieGenreId = 9648, tvGenreId = 9648, accentHex = 0xFF5C6BC0L),
        HomeCategoryItem("romance", "Romance", "Love & heartbreak", movieGenreId = 10749, tvGenreId = 18, accentHex = 0xFFE91E63L),
        HomeCategoryItem("animation", "Animation", "Animated features", movieGenreId = 16, tvGenreId = 16, accentHex = 0xFF26A69AL),
        HomeCategoryItem("documentary", "Documentary", "Real stories", movieGenreId = 99, tvGenreId = 99, accentHex = 0xFF8D6E63L),
        HomeCategoryItem("family", "Family", "Watch together", movieGenreId = 10751, tvGenreId = 10751, accentHex = 0xFF66BB6AL),
        HomeCategoryItem("kids", "Kids", "Young viewers", movieGenreId = 16, tvGenreId = 10762, accentHex = 0xFF29B6F6L),
        HomeCategoryItem("history", "History", "Period & biopics", movieGenreId = 36, tvGenreId = 10768, accentHex = 0xFFA1887FL),
        HomeCategoryItem("war", "War & Politics", "Battlefield epics", movieGenreId = 10752, tvGenreId = 10768, accentHex = 0xFF78909CL),
        HomeCategoryItem("music", "Music", "Musicals & concerts", movieGenreId = 10402, accentHex = 0xFFBA68C8L),
        HomeCategoryItem("western", "Western", "Frontier classics", movieGenreId = 37, tvGenreId = 37, accentHex = 0xFFD4E157L),
        HomeCategoryItem("miniseries", "Limited Series", "Binge-worthy OTT mini-series", tvGenreId = 18, accentHex = 0xFFFF7043L),
        HomeCategoryItem("ott_originals", "OTT Originals", "Acclaimed Netflix & Prime hits", tvGenreId = 80, minRating = 7.5, accentHex = 0xFF4DD0E1L),
        HomeCategoryItem("critics_choice", "Critics Choice", "8.0+ top rated", minRating = 8.0, accentHex = 0xFFFFD54FL)
    )
}
