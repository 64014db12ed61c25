/*
 * Converts WebsiteDetailItemDto to and from JSON with Moshi, pairing each snake_case JSON key with
 * one constructor property. fromJson matches each key against a fixed option table and decodes it
 * with a sub-adapter fetched once from the Moshi instance. It records which defaulted properties
 * were present by clearing bits in two masks. If every property was present, it calls the
 * constructor normally. Otherwise it calls the Kotlin default-arguments constructor through
 * reflection, cached in a field. toJson writes the same keys in the same order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
public class WebsiteDetailItemDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WebsiteDetailItemDto>() {
    /**
     * The position of each name is the index selectName returns, and every part of fromJson
     * depends on it. That includes the when branch, the mask bit (index n is bit n of mask0 for n
     * below 32, and bit n minus 32 of mask1 otherwise) and the argument order. Reordering or
     * inserting a name means updating all of them together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "media_type", "imdb_id",
        "title", "original_title", "tagline", "overview", "status", "release_date", "release_year",
        "runtime", "number_of_seasons", "number_of_episodes", "vote_average", "vote_count",
        "popularity", "original_language", "spoken_languages", "translations", "poster_path",
        "backdrop_path", "trailer_key", "videos", "genres", "genre_ids", "genre_items",
        "watch_providers", "ott", "cast", "crew", "seasons", "episodes_by_season", "similar",
        "source")

    /**
     * Non-null Int adapter, shared by id and vote_count. In all of these lookups, the trailing
     * string only labels the lookup in Moshi's error reports.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * One adapter serves every nullable String property, for both reading and writing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "mediaType")

    /**
     * Uses the boxed Integer type so JSON null can decode to a Kotlin null Int for release_year,
     * runtime and the season/episode counts.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "releaseYear")

    /**
     * Primitive Double adapter for vote_average. fromJson rejects a JSON null for that key instead
     * of storing it.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "voteAverage")

    /**
     * Boxed Double, so popularity may be null, unlike vote_average.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "popularity")

    /**
     * Each list adapter is built from a parameterized List type so Moshi resolves the element
     * adapter. A JSON null gives a null list rather than an empty one.
     */
    private val nullableListOfSpokenLanguageDtoAdapter:
            JsonAdapter<List<SpokenLanguageDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        SpokenLanguageDto::class.java), emptySet(), "spokenLanguages")

    private val nullableListOfTranslationItemDtoAdapter:
            JsonAdapter<List<TranslationItemDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        TranslationItemDto::class.java), emptySet(), "translations")

    private val nullableListOfWebsiteVideoDtoAdapter:
            JsonAdapter<List<WebsiteVideoDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        WebsiteVideoDto::class.java), emptySet(), "videos")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
        "genres")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "genreIds")

    private val nullableListOfGenreDtoAdapter: JsonAdapter<List<GenreDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, GenreDto::class.java), emptySet(),
        "genreItems")

    /**
     * Used for both watch_providers and ott, since the two properties share the element type.
     */
    private val nullableListOfWebsiteProviderDtoAdapter:
            JsonAdapter<List<WebsiteProviderDto>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        WebsiteProviderDto::class.java), emptySet(), "watchProviders")

    private val nullableListOfWebsiteCastDtoAdapter: JsonAdapter<List<WebsiteCastDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, WebsiteCastDto::class.java),
        emptySet(), "cast")

    private val nullableListOfWebsiteCrewDtoAdapter: JsonAdapter<List<WebsiteCrewDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, WebsiteCrewDto::class.java),
        emptySet(), "crew")

    private val nullableListOfSeasonDtoAdapter: JsonAdapter<List<SeasonDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SeasonDto::class.java),
        emptySet(), "seasons")

    /**
     * Decodes an object whose keys are strings and whose values are arrays of EpisodeDto, for
     * episodes_by_season.
     */
    private val nullableMapOfStringListOfEpisodeDtoAdapter:
            JsonAdapter<Map<String, List<EpisodeDto>>?> = moshi.adapter(Types.newParameterizedType(
        Map::class.java, String::class.java, Types.newParameterizedType(List::class.java,
        EpisodeDto::class.java)), emptySet(), "episodesBySeason")

    private val nullableListOfWebsiteMediaCardDtoAdapter: JsonAdapter<List<WebsiteMediaCardDto>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, WebsiteMediaCardDto::class.java),
        emptySet(), "similar")

    @Volatile
    private var constructorRef: Constructor<WebsiteDetailItemDto>? = null

    /**
     * Capacity 42 matches the result exactly: 21 characters for the prefix with its parenthesis,
     * 20 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("WebsiteDetailItemDto").append(')') }

    /**
     * Reads one JSON object into locals, then builds the DTO. Key order in the input does not
     * matter. A repeated key overwrites the earlier value, and its mask bit stays cleared.
     */
    override fun fromJson(reader: JsonReader): WebsiteDetailItemDto {
        var id: Int? = null
        var mediaType: String? = null
        var imdbId: String? = null
        var title: String? = null
        var originalTitle: String? = null
        var tagline: String? = null
        var overview: String? = null
        var status: String? = null
        var releaseDate: String? = null
        var releaseYear: Int? = null
        var runtime: Int? = null
        var numberOfSeasons: Int? = null
        var numberOfEpisodes: Int? = null
        // These two start at zero only because primitives need a value. If their keys are absent,
        // their mask bits stay set and the constructor applies its own defaults instead.
        var voteAverage: Double = 0.0
        var voteCount: Int = 0
        var popularity: Double? = null
        var originalLanguage: String? = null
        var spokenLanguages: List<SpokenLanguageDto>? = null
        var translations: List<TranslationItemDto>? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var trailerKey: String? = null
        var videos: List<WebsiteVideoDto>? = null
        var genres: List<String>? = null
        var genreIds: List<Int>? = null
        var genreItems: List<GenreDto>? = null
        var watchProviders: List<WebsiteProviderDto>? = null
        var ott: List<WebsiteProviderDto>? = null
        var cast: List<WebsiteCastDto>? = null
        var crew: List<WebsiteCrewDto>? = null
        var seasons: List<SeasonDto>? = null
        var episodesBySeason: Map<String, List<EpisodeDto>>? = null
        var similar: List<WebsiteMediaCardDto>? = null
        var source: String? = null
        // A set bit means the property was not seen. Starting at -1 (all 32 bits set) marks
        // everything absent. Bit 0 of mask0 belongs to id, which has no default and is never
        // cleared.
        var mask0 = -1
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again and its value replaces the previous one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value is needed so the reader moves past a nested object or
                    // array of an unrecognised key.
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for id fails here with unexpectedNull. A missing id is
                    // caught later with missingProperty.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    mediaType = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 tells the constructor that mediaType was supplied, even when
                    // the supplied value is null. An explicit null therefore overrides any
                    // default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    imdbId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    originalTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    tagline = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    overview = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    releaseYear = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    runtime = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    numberOfSeasons = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    numberOfEpisodes = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    // A JSON null is rejected here because the property is a primitive Double.
                    // Leaving the key out is allowed and falls back to the default.
                    voteAverage = doubleAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("voteAverage", "vote_average", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    // Same rule as vote_average: null fails, and absence means the default is
                    // used.
                    voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount",
                            "vote_count", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    popularity = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    originalLanguage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    spokenLanguages = nullableListOfSpokenLanguageDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    translations = nullableListOfTranslationItemDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    posterPath = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    backdropPath = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    trailerKey = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    videos = nullableListOfWebsiteVideoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    genres = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    genreIds = nullableListOfIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    genreItems = nullableListOfGenreDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    watchProviders = nullableListOfWebsiteProviderDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    // Shares the adapter with watch_providers but clears its own bit 27.
                    ott = nullableListOfWebsiteProviderDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    cast = nullableListOfWebsiteCastDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    crew = nullableListOfWebsiteCrewDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    seasons = nullableListOfSeasonDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    episodesBySeason = nullableMapOfStringListOfEpisodeDtoAdapter.fromJson(reader)
                    // Bit 31 is the sign bit. This mask is positive and fits in Int, so it needs
                    // no toInt conversion, unlike the others.
                    mask0 = mask0 and 0x7fffffff
                }
                32 -> {
                    similar = nullableListOfWebsiteMediaCardDtoAdapter.fromJson(reader)
                    // Index 32 and above spill into mask1, so similar clears bit 0 there.
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    // source is index 33, bit 1 of mask1. Only bits 0 and 1 of mask1 are ever
                    // used.
                    source = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Only bit 0 (id) left in mask0, and bits 0 and 1 cleared in mask1, means all 33 defaulted
        // keys appeared. For example, JSON with only id and title leaves mask0 at 0xfffffff7, so
        // the reflective path runs.
        if (mask0 == 0x1 && mask1 == 0xfffffffc.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return WebsiteDetailItemDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mediaType = mediaType,
                imdbId = imdbId,
                title = title,
                originalTitle = originalTitle,
                tagline = tagline,
                overview = overview,
                status = status,
                releaseDate = releaseDate,
                releaseYear = releaseYear,
                runtime = runtime,
                numberOfSeasons = numberOfSeasons,
                numberOfEpisodes = numberOfEpisodes,
                voteAverage = voteAverage,
                voteCount = voteCount,
                popularity = popularity,
                originalLanguage = originalLanguage,
                spokenLanguages = spokenLanguages,
                translations = translations,
                posterPath = posterPath,
                backdropPath = backdropPath,
                trailerKey = trailerKey,
                videos = videos,
                genres = genres,
                genreIds = genreIds,
                genreItems = genreItems,
                watchProviders = watchProviders,
                ott = ott,
                cast = cast,
                crew = crew,
                seasons = seasons,
                episodesBySeason = episodesBySeason,
                similar = similar,
                source = source
            )
        } else {
            // The parameter list must match the constructor's declaration exactly or the lookup
            // throws. Primitive slots (id, vote_average, vote_count) use int or double, and
            // nullable numbers use boxed types. The list ends with two int masks and the marker
            // class.
            @Suppress("DEPRECATION")
            val localConstructor: Constructor<WebsiteDetailItemDto> = this.constructorRef ?:
                    WebsiteDetailItemDto::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, Integer::class.java,
                    Integer::class.java, Integer::class.java, Integer::class.java, Double::class.java,
                    Integer.TYPE, Double::class.javaObjectType, String::class.java, List::class.java,
                    List::class.java, String::class.java, String::class.java, String::class.java,
                    List::class.java, List::class.java, List::class.java, List::class.java,
                    List::class.java, List::class.java, List::class.java, List::class.java, List::class.java,
                    Map::class.java, List::class.java, String::class.java, Integer.TYPE,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                // Storing the constructor means later calls skip the reflective lookup.
                this.constructorRef = it }

            // Values are passed positionally in declaration order, followed by both masks and a
            // null marker. Each parameter whose bit is still set gets its default, and the local
            // passed for it is ignored. The id check still throws missingProperty when the key
            // never appeared.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                mediaType,
                imdbId,
                title,
                originalTitle,
                tagline,
                overview,
                status,
                releaseDate,
                releaseYear,
                runtime,
                numberOfSeasons,
                numberOfEpisodes,
                voteAverage,
                voteCount,
                popularity,
                originalLanguage,
                spokenLanguages,
                translations,
                posterPath,
                backdropPath,
                trailerKey,
                videos,
                genres,
                genreIds,
                genreItems,
                watchProviders,
                ott,
                cast,
                crew,
                seasons,
                episodesBySeason,
                similar,
                source,
                mask0,
                mask1,
                null
            )
        }
    }

    /**
     * Writes every property in the order of the option table. A null property goes through its
     * nullable adapter. Whether the key then appears in the output depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: WebsiteDetailItemDto?) {
        if (value_ == null) {
            // This adapter does not accept a null DTO. Callers needing that wrap it with nullSafe
            // so null is written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id and vote_count are written through the non-null Int adapter, matching how fromJson
        // requires them to be non-null.
        intAdapter.toJson(writer, value_.id)
        writer.name("media_type")
        nullableStringAdapter.toJson(writer, value_.mediaType)
        writer.name("imdb_id")
        nullableStringAdapter.toJson(writer, value_.imdbId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("original_title")
        nullableStringAdapter.toJson(writer, value_.originalTitle)
        writer.name("tagline")
        nullableStringAdapter.toJson(writer, value_.tagline)
        writer.name("overview")
        nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("release_year")
        nullableIntAdapter.toJson(writer, value_.releaseYear)
        writer.name("runtime")
        nullableIntAdapter.toJson(writer, value_.runtime)
        writer.name("number_of_seasons")
        nullableIntAdapter.toJson(writer, value_.numberOfSeasons)
        writer.name("number_of_episodes")
        nullableIntAdapter.toJson(writer, value_.numberOfEpisodes)
        writer.name("vote_average")
        // vote_average is always a number here because the property is a non-null Double.
        doubleAdapter.toJson(writer, value_.voteAverage)
        writer.name("vote_count")
        intAdapter.toJson(writer, value_.voteCount)
        writer.name("popularity")
        nullableDoubleAdapter.toJson(writer, value_.popularity)
        writer.name("original_language")
        nullableStringAdapter.toJson(writer, value_.originalLanguage)
        writer.name("spoken_languages")
        nullableListOfSpokenLanguageDtoAdapter.toJson(writer, value_.spokenLanguages)
        writer.name("translations")
        nullableListOfTranslationItemDtoAdapter.toJson(writer, value_.translations)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("trailer_key")
        nullableStringAdapter.toJson(writer, value_.trailerKey)
        writer.name("videos")
        nullableListOfWebsiteVideoDtoAdapter.toJson(writer, value_.videos)
        writer.name("genres")
        nullableListOfStringAdapter.toJson(writer, value_.genres)
        writer.name("genre_ids")
        nullableListOfIntAdapter.toJson(writer, value_.genreIds)
        writer.name("genre_items")
        nullableListOfGenreDtoAdapter.toJson(writer, value_.genreItems)
        writer.name("watch_providers")
        nullableListOfWebsiteProviderDtoAdapter.toJson(writer, value_.watchProviders)
        // ott goes through the same provider list adapter as watch_providers, under its own key.
        writer.name("ott")
        nullableListOfWebsiteProviderDtoAdapter.toJson(writer, value_.ott)
        writer.name("cast")
        nullableListOfWebsiteCastDtoAdapter.toJson(writer, value_.cast)
        writer.name("crew")
        nullableListOfWebsiteCrewDtoAdapter.toJson(writer, value_.crew)
        writer.name("seasons")
        nullableListOfSeasonDtoAdapter.toJson(writer, value_.seasons)
        writer.name("episodes_by_season")
        // Map keys are written as JSON object member names, each followed by its episode array.
        nullableMapOfStringListOfEpisodeDtoAdapter.toJson(writer, value_.episodesBySeason)
        writer.name("similar")
        nullableListOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.similar)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        // Closing the object ends this DTO. Any enclosing structure belongs to the caller's
        // writer.
        writer.endObject()
    }
}
