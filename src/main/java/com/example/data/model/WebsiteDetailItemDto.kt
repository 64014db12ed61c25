/*
 * Turns one detail record from a website JSON payload into the app's MovieDetailsDto, which serves
 * both films and TV shows. Moshi decodes the JSON into the data class, and toMovieDetailsDto then
 * reshapes it in one pass. It first decides whether the record is TV, and that choice steers the
 * title, dates and seasons fields. Genres, videos, providers and seasons are each filled from
 * whichever source field has data, with fallbacks when a source is empty.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter fills these fields. Nearly every field is nullable with a default, so
 * a missing JSON key decodes to null instead of failing; the vote fields default to zero.
 */
@JsonClass(generateAdapter = true)
data class WebsiteDetailItemDto(
    val id: Int,
    @Json(name = "media_type")
    val mediaType: String? = null,
    @Json(name = "imdb_id")
    val imdbId: String? = null,

    val title: String? = null,
    @Json(name = "original_title")
    val originalTitle: String? = null,
    val tagline: String? = null,
    val overview: String? = null,
    val status: String? = null,

    @Json(name = "release_date")
    val releaseDate: String? = null,
    @Json(name = "release_year")
    val releaseYear: Int? = null,
    val runtime: Int? = null,
    @Json(name = "number_of_seasons")
    val numberOfSeasons: Int? = null,
    @Json(name = "number_of_episodes")
    val numberOfEpisodes: Int? = null,

    @Json(name = "vote_average")
    val voteAverage: Double = 0.0,
    @Json(name = "vote_count")
    val voteCount: Int = 0,
    val popularity: Double? = null,

    @Json(name = "original_language")
    val originalLanguage: String? = null,
    @Json(name = "spoken_languages")
    val spokenLanguages: List<SpokenLanguageDto>? = null,

    val translations: List<TranslationItemDto>? = null,

    @Json(name = "poster_path")
    val posterPath: String? = null,
    @Json(name = "backdrop_path")
    val backdropPath: String? = null,
    @Json(name = "trailer_key")
    val trailerKey: String? = null,

    val videos: List<WebsiteVideoDto>? = null,
    val genres: List<String>? = null,
    @Json(name = "genre_ids")
    val genreIds: List<Int>? = null,
    @Json(name = "genre_items")
    val genreItems: List<GenreDto>? = null,

    @Json(name = "watch_providers")
    val watchProviders: List<WebsiteProviderDto>? = null,
    val ott: List<WebsiteProviderDto>? = null,

    val cast: List<WebsiteCastDto>? = null,
    val crew: List<WebsiteCrewDto>? = null,

    val seasons: List<SeasonDto>? = null,
    @Json(name = "episodes_by_season")
    val episodesBySeason: Map<String, List<EpisodeDto>>? = null,

    val similar: List<WebsiteMediaCardDto>? = null,
    val source: String? = null
) {
    // Builds the unified details object from this record; isTvHint is the caller's guess about the
    // media type, used when the payload is unclear.
    fun toMovieDetailsDto(isTvHint: Boolean): MovieDetailsDto {
        // An explicit "tv" always wins, but "movie" still gives way to the hint. With no media
        // type the hint decides, and after that any season data does. Example: mediaType null,
        // hint false and numberOfSeasons 3 gives TV.
        val tv = when {
            mediaType.equals("tv", ignoreCase = true) -> true
            mediaType.equals("movie", ignoreCase = true) -> isTvHint
            isTvHint -> true
            (numberOfSeasons ?: 0) > 0 -> true
            !seasons.isNullOrEmpty() -> true
            else -> false
        }
        // A null or blank title becomes "Untitled". A blank release date becomes null, so later
        // fallbacks and the output see no date at all.
        val safeTitle = title.orEmpty().ifBlank { "Untitled" }
        val safeReleaseDate = releaseDate?.ifBlank { null }

        // Genre items are used as they are when non-empty. Otherwise each name takes its id from
        // genreIds at the same position, then from mapGenreNameToId, then 1000 + index. Example:
        // names ["Drama","X"], ids [18] gives Drama 18, and X gets the mapped id or else 1001.
        val resolvedGenres = genreItems?.takeIf { it.isNotEmpty() } ?: genres.orEmpty().mapIndexed { index, name ->
            GenreDto(
                id = genreIds?.getOrNull(index) ?: mapGenreNameToId(name) ?: 1000 + index,
                name = name
            )
        }

        // Videos with a blank key are dropped, and a missing id falls back to the key.
        val resolvedVideos = (videos.orEmpty())
            .filter { it.key.isNotBlank() }
            .map { VideoDto(id = it.id ?: it.key, key = it.key, name = it.name, site = it.site, type = it.type, official = it.official) }
            .ifEmpty {
                // Only when no usable video is left is a single YouTube trailer built from
                // trailerKey; a blank trailerKey gives an empty list.
                listOfNotNull(trailerKey?.takeIf { it.isNotBlank() }?.let {
                    VideoDto(
                        id = it,
                        key = it,
                        name = "Official Trailer",
                        site = "YouTube",
                        type = "Trailer",
                        official = true
                    )
                })
            }

        val castList = (cast.orEmpty()).map {
            CastMemberDto(id = it.id, name = it.name, character = it.character, profilePath = it.profilePath)
        }

        val crewList = (crew.orEmpty()).map {
            CrewMemberDto(id = it.id, name = it.name, job = it.job, department = it.department)
        }

        // watchProviders wins when non-empty; otherwise ott is used, which may also be empty.
        val providerSource = watchProviders?.takeIf { it.isNotEmpty() } ?: ott.orEmpty()
        val watchProviderResponse = if (providerSource.isNotEmpty()) {
            val flatrate = mutableListOf<ProviderItemDto>()
            val ads = mutableListOf<ProviderItemDto>()
            val rent = mutableListOf<ProviderItemDto>()
            val buy = mutableListOf<ProviderItemDto>()

            providerSource.forEach { provider ->
                val model = ProviderItemDto(
                    providerId = provider.id,
                    providerName = provider.name,
                    logoPath = provider.logoPath
                )
                // Unknown or missing types are treated as flatrate
                when (provider.type?.lowercase()) {
                    "ads", "free" -> ads += model
                    "rent" -> rent += model
                    "buy" -> buy += model
                    else -> flatrate += model
                }
            }

            // Every provider is filed under the single country key "IN", whatever country it came
            // from.
            WatchProvidersResponseDto(
                results = mapOf(
                    "IN" to WatchProviderCountryDto(
                        flatrate = flatrate,
                        rent = rent,
                        buy = buy,
                        free = ads
                    )
                )
            )
        } else {
            // With no providers the field stays null instead of holding an empty response.
            null
        }

        // Seasons are built only for TV; films always get null here.
        val computedSeasons = if (tv) {
            val baseSeasons = seasons.orEmpty()
            // Season numbers come from the episode map keys. Keys that are not numbers, and keys
            // of zero or below, are discarded.
            val detectedSeasonNumbers = episodesBySeason
                ?.keys
                ?.mapNotNull { it.toIntOrNull() }
                ?.filter { it > 0 }
                .orEmpty()

            if (baseSeasons.isNotEmpty() || detectedSeasonNumbers.isNotEmpty()) {
                val merged = baseSeasons.toMutableList()
                // Set.add returns false for numbers already present. So listed seasons are kept as
                // they are, and keys such as "1" and "01" add only one season.
                val existingSeasonNumbers = baseSeasons.map { it.seasonNumber }.toMutableSet()

                // Add seasons known only from episodesBySeason keys
                detectedSeasonNumbers.forEach { seasonNumber ->
                    if (existingSeasonNumbers.add(seasonNumber)) {
                        // A made-up season reports at least one episode. Its air date is the first
                        // episode's date, or else the show's release date.
                        val episodesForSeason = episodesBySeason?.entries?.firstOrNull { it.key.toIntOrNull() == seasonNumber }?.value.orEmpty()
                        merged.add(
                            SeasonDto(
                                id = seasonNumber,
                                name = "Season $seasonNumber",
                                overview = null,
                                posterPath = posterPath,
                                seasonNumber = seasonNumber,
                                episodeCount = episodesForSeason.size.coerceAtLeast(1),
                                airDate = episodesForSeason.firstOrNull()?.airDate ?: safeReleaseDate
                            )
                        )
                    }
                }

                // Sorting merges both sources into season order. Example: seasons [2] and keys
                // "1","2" give [Season 1 (made up), 2].
                merged.sortedBy { it.seasonNumber }
            } else {
                null
            }
        } else {
            null
        }

        // Similar items become page 1 of a single-page response; an empty or missing list gives
        // null.
        val recommendations = similar?.takeIf { it.isNotEmpty() }?.let { similarItems ->
            MoviePageResponse(page = 1, results = similarItems.map { it.toMovieDto() })
        }

        // A film fills title and releaseDate, while TV fills name and firstAirDate, and TV's title
        // is "". For TV, numberOfSeasons falls back to the number of built seasons. The language
        // code is lowercased.
        return MovieDetailsDto(
            id = id,
            title = if (tv.not()) safeTitle else "",
            name = if (tv) safeTitle else null,
            tagline = tagline,
            overview = overview.orEmpty(),
            posterPath = posterPath,
            backdropPath = backdropPath,
            releaseDate = if (tv.not()) safeReleaseDate else null,
            firstAirDate = if (tv) safeReleaseDate else null,
            voteAverage = voteAverage,
            voteCount = voteCount,
            runtime = runtime,
            numberOfSeasons = if (tv) numberOfSeasons ?: computedSeasons?.size else null,
            numberOfEpisodes = if (tv) numberOfEpisodes else null,
            status = status,
            originalLanguage = originalLanguage?.lowercase(),
            spokenLanguages = spokenLanguages,
            genres = resolvedGenres,
            videos = VideosDto(results = resolvedVideos),
            credits = CreditsDto(cast = castList, crew = crewList),
            seasons = computedSeasons,
            similar = recommendations,
            translations = translations?.let { TranslationsResponseDto(translations = it) },
            watchProviders = watchProviderResponse
        )
    }
}
