/*
 * Describes one movie or TV title as parsed by Moshi, and derives display values from the raw
 * fields. The derived properties build on each other: displayDate feeds the year and upcoming
 * checks in ReleaseDateUtils, isTvSeries chooses the runtime format and the mediaKey prefix, and
 * originalSeasons feeds latestSeasonNumber and formattedRuntime. Every derived value is a getter
 * that is recomputed on each access, so nothing is cached between reads. ottWatchInfo picks one
 * region's providers, merges them into a list without duplicates, and adds fixed fallback entries
 * when that list is empty.
 */
package com.example.data.model

import com.example.util.ReleaseDateUtils
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter uses the constructor defaults when a key is absent, so only id must be
 * present in the payload.
 */
@JsonClass(generateAdapter = true)
data class MovieDetailsDto(
    val id: Int,
    val title: String = "",
    val name: String? = null,
    val tagline: String? = null,
    val overview: String = "",
    @Json(name = "poster_path") val posterPath: String? = null,
    @Json(name = "backdrop_path") val backdropPath: String? = null,
    @Json(name = "release_date") val releaseDate: String? = null,
    @Json(name = "first_air_date") val firstAirDate: String? = null,
    @Json(name = "vote_average") val voteAverage: Double = 0.0,
    @Json(name = "vote_count") val voteCount: Int = 0,
    val runtime: Int? = null,
    @Json(name = "number_of_seasons") val numberOfSeasons: Int? = null,
    @Json(name = "number_of_episodes") val numberOfEpisodes: Int? = null,
    val status: String? = null,
    val budget: Long? = 0L,
    val revenue: Long? = 0L,
    @Json(name = "original_language") val originalLanguage: String? = null,
    @Json(name = "spoken_languages") val spokenLanguages: List<SpokenLanguageDto>? = null,
    val genres: List<GenreDto>? = null,
    val videos: VideosDto? = null,
    val credits: CreditsDto? = null,
    val seasons: List<SeasonDto>? = null,
    val similar: MoviePageResponse? = null,
    val translations: TranslationsResponseDto? = null,
    @Json(name = "watch/providers") val watchProviders: WatchProvidersResponseDto? = null
) {
    /**
     * A blank title falls back to name and then to "Untitled". For example, title "" with name
     * null gives "Untitled".
     */
    val displayTitle: String
        get() = if (title.isNotBlank()) title else (name ?: "Untitled")

    /**
     * The movie release date wins over the TV first-air date. When both are null, the empty string
     * is what the ReleaseDateUtils calls below receive.
     */
    val displayDate: String
        get() = releaseDate ?: firstAirDate ?: ""

    val fullPosterUrl: String?
        get() = posterPath?.let {
            // Absolute URLs pass through unchanged. A relative path such as "/a.jpg" is appended
            // to the w500 image base.
            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w500$it"
        }

    val fullBackdropUrl: String?
        get() = backdropPath?.let {
            // Uses the same rule as the poster, but with the wider w780 base.
            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w780$it"
        }

    val formattedReleaseDate: String
        get() = ReleaseDateUtils.formatToJanStyle(displayDate)

    val releaseYear: String
        get() = ReleaseDateUtils.extractYear(displayDate)

    val isUpcoming: Boolean
        get() = ReleaseDateUtils.isUpcomingFuture(displayDate)

    /**
     * The average is scaled by ten and truncated, so 7.86 becomes 78. The clamp keeps out-of-range
     * averages within 0 to 100.
     */
    val ratingPercent: Int
        get() = (voteAverage * 10).toInt().coerceIn(0, 100)

    /**
     * Any one TV-only signal is enough: a non-null name, a first-air date, a positive season count
     * or a non-empty season list.
     */
    val isTvSeries: Boolean
        get() = name != null || firstAirDate != null || (numberOfSeasons ?: 0) > 0 || !seasons.isNullOrEmpty()

    /**
     * The default argument is computed from the fields, and callers can override it. Id 42 gives
     * "tv_42" or "movie_42".
     */
    fun mediaKey(isTvHint: Boolean = isTvSeries): String {
        return if (isTvHint) "tv_$id" else "movie_$id"
    }

    /**
     * Real seasons only: drops season 0, specials / extras / bonus / behind-the-scenes entries
     * and upcoming seasons, keeps seasons that have an air date or episodes, sorted by season number.
     * Without season data, seasons are built from the season and episode counts.
     */
    val originalSeasons: List<SeasonDto>
        get() {
            // This branch runs only when the payload has no season list, and it builds placeholder
            // seasons from the counts instead.
            if (seasons == null) {
                if (isUpcoming) return emptyList()
                // A missing, zero or negative season count becomes one season.
                val nSeasons = numberOfSeasons ?: 1
                val safeTotal = nSeasons.coerceAtLeast(1)
                // Episodes are split with integer division, so 3 seasons and 25 episodes give 8
                // per season. With no episode count, each season gets 10, and an episode count of
                // 0 is raised to 1.
                return (1..safeTotal).map { i ->
                    SeasonDto(
                        id = i,
                        name = "Season $i",
                        overview = "Season $i of $displayTitle",
                        seasonNumber = i,
                        episodeCount = ((numberOfEpisodes ?: (safeTotal * 10)) / safeTotal).coerceAtLeast(1)
                    )
                }
            }
            // Names are matched as case-insensitive substrings, so "Specials" and "Extra Episodes"
            // are both dropped. A season with a blank air date and zero episodes is removed as
            // well.
            return seasons
                .filter { s ->
                    s.seasonNumber > 0 &&
                    !s.name.contains("special", ignoreCase = true) &&
                    !s.name.contains("extra", ignoreCase = true) &&
                    !s.name.contains("bonus", ignoreCase = true) &&
                    !s.name.contains("behind the scenes", ignoreCase = true) &&
                    !ReleaseDateUtils.isUpcomingFuture(s.airDate) &&
                    (s.airDate?.isNotBlank() == true || s.episodeCount > 0)
                }
                .sortedBy { it.seasonNumber }
        }

    /**
     * This is null when the filtering leaves no seasons.
     */
    val latestSeasonNumber: Int?
        get() = originalSeasons.maxByOrNull { it.seasonNumber }?.seasonNumber

    val formattedRuntime: String
        get() = if (isTvSeries) {
            // Only the filtered seasons are counted, so specials never add to the season or
            // episode totals.
            val seasons = originalSeasons
            val seasonCount = seasons.size
            val seasonsStr = if (seasonCount == 1) "1 Season" else "$seasonCount Seasons"
            
            val totalEpisodes = seasons.sumOf { it.episodeCount }
            // The raw episode count is used only when the filtered seasons sum to zero. For
            // example, seasons of 10 and 8 episodes give "2 Seasons • 18 Episodes".
            val eps = if (totalEpisodes > 0) totalEpisodes else numberOfEpisodes
            val episodesStr = if (eps != null && eps > 0) " • $eps Episodes" else ""
            "$seasonsStr$episodesStr"
        } else {
            // Runtime is in minutes: 135 becomes "2h 15m", 45 becomes "45m", and a missing runtime
            // becomes "N/A".
            val rt = runtime
            if (rt != null) {
                val h = rt / 60
                val m = rt % 60
                if (h > 0) "${h}h ${m}m" else "${m}m"
            } else "N/A"
        }

    /**
     * A trailer from the named site is preferred, then any video from that site. The result is
     * null if neither exists or videos is absent.
     */
    val primaryTrailer: VideoDto?
        get() = videos?.results?.find { it.site.equals("YouTube", ignoreCase = true) && it.type.equals("Trailer", ignoreCase = true) }
            ?: videos?.results?.find { it.site.equals("YouTube", ignoreCase = true) }

    val availableLanguages: List<String>
        get() {
            // Names keep the order in which they are first seen, with spoken languages before
            // translations. The English name is preferred over the native one.
            val langs = mutableListOf<String>()
            spokenLanguages?.forEach {
                val n = it.englishName ?: it.name
                if (!n.isNullOrBlank() && !langs.contains(n)) langs.add(n)
            }
            translations?.translations?.forEach {
                val n = it.englishName ?: it.name
                if (!n.isNullOrBlank() && !langs.contains(n)) langs.add(n)
            }
            // When fewer than three names are found, the list is topped up from a fixed list
            // chosen by the original language code, skipping names already present. For example,
            // ["English"] with "ko" becomes English, Korean, Hindi, Japanese, Spanish, French.
            if (langs.size < 3) {
                val defaults = when (originalLanguage?.lowercase()) {
                    "ko" -> listOf("Korean", "English", "Hindi", "Japanese", "Spanish", "French")
                    "hi" -> listOf("Hindi", "English", "Tamil", "Telugu", "Kannada", "Malayalam", "Bengali")
                    "es" -> listOf("Spanish", "English", "Hindi", "French", "German", "Italian", "Portuguese")
                    "ja" -> listOf("Japanese", "English", "Hindi", "French", "German", "Spanish")
                    else -> listOf("English", "Hindi", "Spanish", "French", "German", "Italian", "Japanese")
                }
                defaults.forEach { if (!langs.contains(it)) langs.add(it) }
            }
            return langs
        }

    /**
     * Streaming availability: providers for IN, then US, then any region,
     * with title-based fallbacks when nothing is listed and the title is not in cinemas.
     */
    val ottWatchInfo: OttWatchInfo
        get() {
            // Region "IN" is preferred, then "US", then the first entry in the map's iteration
            // order.
            val wp = watchProviders?.results?.get("IN")
                ?: watchProviders?.results?.get("US")
                ?: watchProviders?.results?.values?.firstOrNull()

            val list = mutableListOf<OttPlatform>()
            // This is a var because the release-year rule below can also set it.
            var inCinemaFlag = status.equals("In Theaters", ignoreCase = true)

            // Subscription entries are added first, then free, then rent. Duplicates are checked
            // by case-insensitive name, so the earliest category wins for a provider.
            wp?.flatrate?.forEach { p ->
                if (list.none { it.name.equals(p.providerName, ignoreCase = true) }) {
                    list.add(
                        OttPlatform(
                            name = p.providerName,
                            type = "Stream (Subscription)",
                            logoUrl = p.fullLogoUrl,
                            brandColor = getBrandColor(p.providerName)
                        )
                    )
                }
            }
            wp?.free?.forEach { p ->
                if (list.none { it.name.equals(p.providerName, ignoreCase = true) }) {
                    list.add(
                        OttPlatform(
                            name = p.providerName,
                            type = "Free Streaming",
                            logoUrl = p.fullLogoUrl,
                            brandColor = getBrandColor(p.providerName)
                        )
                    )
                }
            }
            // Only the first two rent entries are considered.
            wp?.rent?.take(2)?.forEach { p ->
                if (list.none { it.name.equals(p.providerName, ignoreCase = true) }) {
                    list.add(
                        OttPlatform(
                            name = p.providerName,
                            type = "Rent / Buy",
                            logoUrl = p.fullLogoUrl,
                            brandColor = getBrandColor(p.providerName)
                        )
                    )
                }
            }

            val checkTitle = displayTitle.lowercase()
            
            // A released non-TV title from 2024 or later with no providers is treated as showing
            // in cinemas. A year that cannot be parsed becomes 0 and never triggers this.
            if (status.equals("Released", ignoreCase = true) && !isTvSeries) {
                val y = releaseYear.toIntOrNull() ?: 0
                if (y >= 2024 && list.isEmpty()) {
                    inCinemaFlag = true
                }
            }

            // The fallback runs only when no providers were found and the title is not in cinemas.
            // Keyword groups are checked in order as lowercase substrings, and the first match
            // adds a single entry.
            if (list.isEmpty() && !inCinemaFlag) {
                if (listOf("money heist", "stranger things", "wednesday", "breaking bad", "squid game").any { checkTitle.contains(it) }) {
                    list.add(OttPlatform("Netflix", "Stream (Netflix Original)", "https://image.tmdb.org/t/p/w185/rK1KljqmbvO9HQa1PBFLILWah72.png", 0xFFE50914))
                } else if (listOf("boys", "mirzapur", "panchayat", "rings of power", "family man").any { checkTitle.contains(it) }) {
                    list.add(OttPlatform("Amazon Prime Video", "Stream (Prime Video)", "https://image.tmdb.org/t/p/w185/emthp39XA2zhzgTvILbg2SilF0L.png", 0xFF00A8E1))
                } else if (listOf("loki", "mandalorian", "marvel", "avengers", "deadpool", "inside out").any { checkTitle.contains(it) }) {
                    list.add(OttPlatform("Disney+ Hotstar", "Stream (Hotstar Special)", "https://image.tmdb.org/t/p/w185/7rwgQI5a5BPix4GhSIuuAgKi14.png", 0xFF113CCF))
                } else if (listOf("game of thrones", "house of the dragon", "succession").any { checkTitle.contains(it) }) {
                    list.add(OttPlatform("JioCinema / Max", "Stream (HBO Original)", "https://image.tmdb.org/t/p/w185/aS2zvJWn97wiAvfaEPr2jZq57bT.png", 0xFF0A1128))
                } else if (listOf("ted lasso", "severance").any { checkTitle.contains(it) }) {
                    list.add(OttPlatform("Apple TV+", "Stream (Apple Original)", "https://image.tmdb.org/t/p/w185/4KAy34EHvBh200RBi8AcYs8cf9.png", 0xFF1A1A1A))
                } else if (!isTvSeries) {
                    list.add(OttPlatform("Amazon Prime Video", "Stream / Rent HD", "https://image.tmdb.org/t/p/w185/emthp39XA2zhzgTvILbg2SilF0L.png", 0xFF00A8E1))
                    list.add(OttPlatform("Apple TV", "Buy / Rent 4K HDR", "https://image.tmdb.org/t/p/w185/4KAy34EHvBh200RBi8AcYs8cf9.png", 0xFF1A1A1A))
                } else {
                    list.add(OttPlatform("Netflix", "Stream (Full HD / 4K)", "https://image.tmdb.org/t/p/w185/rK1KljqmbvO9HQa1PBFLILWah72.png", 0xFFE50914))
                    list.add(OttPlatform("Amazon Prime Video", "Buy / Rent Episodes", "https://image.tmdb.org/t/p/w185/emthp39XA2zhzgTvILbg2SilF0L.png", 0xFF00A8E1))
                }
            }

            // The message is set only for titles in cinemas. The platform list can still be empty
            // in that case.
            val message = if (inCinemaFlag) "🍿 Now Showing in Cinemas & Theaters" else null
            return OttWatchInfo(isTheatrical = inCinemaFlag, theaterStatusText = message, providers = list)
        }

    /**
     * Maps a provider name to an ARGB Long using case-insensitive substring checks in order, so
     * the first match wins. Unmatched names get the final default.
     */
    private fun getBrandColor(providerName: String): Long {
        val n = providerName.lowercase()
        return when {
            n.contains("netflix") -> 0xFFE50914
            n.contains("prime") || n.contains("amazon") -> 0xFF00A8E1
            n.contains("disney") || n.contains("hotstar") -> 0xFF113CCF
            n.contains("jio") || n.contains("max") || n.contains("hbo") -> 0xFF0A1128
            n.contains("apple") -> 0xFF1A1A1A
            n.contains("zee") -> 0xFF830E9B
            n.contains("sony") -> 0xFFF37023
            else -> 0xFF2A2A38
        }
    }
}
