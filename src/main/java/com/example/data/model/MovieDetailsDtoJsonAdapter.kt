/*
 * Converts between a movie or TV details JSON object and MovieDetailsDto with Moshi, reading and
 * writing twenty-six keys. The constructor asks the supplied Moshi for one delegate adapter per
 * property type, and fromJson and toJson pass each key's value through the matching delegate.
 * While reading, fromJson holds every value in a local and clears one bit of an int mask for each
 * key it sees. When the object closes, it calls the primary constructor directly if every
 * defaulted key appeared. Otherwise it calls the Kotlin defaults constructor with the mask, so
 * absent keys take their declared defaults. The cached reflective constructor is the only state
 * kept between calls.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Every delegate is requested from moshi during construction, so building this adapter requires
 * Moshi to supply adapters for all the nested DTO types listed below.
 */
class MovieDetailsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MovieDetailsDto>() {
  /**
   * Each name's position is the index selectName returns and the case number in fromJson, and case
   * n clears bit n of the mask. Inserting or reordering names breaks both unless the when branches
   * and mask constants move with them. The JSON key "watch/providers" is read into watchProviders.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "title",
      "name",
      "tagline",
      "overview",
      "poster_path",
      "backdrop_path",
      "release_date",
      "first_air_date",
      "vote_average",
      "vote_count",
      "runtime",
      "number_of_seasons",
      "number_of_episodes",
      "status",
      "budget",
      "revenue",
      "original_language",
      "spoken_languages",
      "genres",
      "videos",
      "credits",
      "seasons",
      "similar",
      "translations",
      "watch/providers")

  /**
   * Shared by id and voteCount; fromJson rejects a JSON null for either instead of storing it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  /**
   * Shared by title and overview, the two non-null String properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * Used for every optional String key; a JSON null becomes a null property.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
      "voteAverage")

  /**
   * Requested with the boxed Int type so a JSON null can come back for runtime, numberOfSeasons
   * and numberOfEpisodes.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "runtime")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "budget")

  /**
   * Lists are requested as parameterized List<T> types so Moshi builds an adapter that decodes
   * each element as the DTO type. A JSON null gives a null list, and an absent key leaves the DTO
   * default in place.
   */
  private val nullableListOfSpokenLanguageDtoAdapter:
      JsonAdapter<List<SpokenLanguageDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SpokenLanguageDto::class.java),
      emptySet(), "spokenLanguages")

  private val nullableListOfGenreDtoAdapter: JsonAdapter<List<GenreDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GenreDto::class.java),
      emptySet(), "genres")

  private val nullableVideosDtoAdapter: JsonAdapter<VideosDto?> =
      moshi.adapter(VideosDto::class.java, emptySet(), "videos")

  private val nullableCreditsDtoAdapter: JsonAdapter<CreditsDto?> =
      moshi.adapter(CreditsDto::class.java, emptySet(), "credits")

  private val nullableListOfSeasonDtoAdapter: JsonAdapter<List<SeasonDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SeasonDto::class.java), emptySet(),
      "seasons")

  private val nullableMoviePageResponseAdapter: JsonAdapter<MoviePageResponse?> =
      moshi.adapter(MoviePageResponse::class.java, emptySet(), "similar")

  private val nullableTranslationsResponseDtoAdapter:
      JsonAdapter<TranslationsResponseDto?> =
      moshi.adapter(TranslationsResponseDto::class.java, emptySet(), "translations")

  private val nullableWatchProvidersResponseDtoAdapter:
      JsonAdapter<WatchProvidersResponseDto?> =
      moshi.adapter(WatchProvidersResponseDto::class.java, emptySet(), "watchProviders")

  // Synthetic defaults constructor, looked up once and reused
  @Volatile
  private var constructorRef: Constructor<MovieDetailsDto>? = null

  /**
   * Returns a fixed label naming MovieDetailsDto; 37 is only the builder's initial capacity.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("MovieDetailsDto").append(')')
    }

  /**
   * Accepts keys in any order. A repeated key overwrites the earlier value and clears the same bit
   * again, so the last occurrence wins. Throws when a non-null property holds JSON null or when id
   * is absent.
   */
  override fun fromJson(reader: JsonReader): MovieDetailsDto {
    var id: Int? = null
    var title: String? = null
    var name: String? = null
    var tagline: String? = null
    var overview: String? = null
    var posterPath: String? = null
    var backdropPath: String? = null
    var releaseDate: String? = null
    var firstAirDate: String? = null
    // voteAverage and voteCount start non-null because their constructor parameters are
    // primitives, and the reflective call needs a value for them even when the key is absent. The
    // still-set mask bit makes the constructor use the declared default instead of this
    // placeholder.
    var voteAverage: Double? = 0.0
    var voteCount: Int? = 0
    var runtime: Int? = null
    var numberOfSeasons: Int? = null
    var numberOfEpisodes: Int? = null
    var status: String? = null
    var budget: Long? = null
    var revenue: Long? = null
    var originalLanguage: String? = null
    var spokenLanguages: List<SpokenLanguageDto>? = null
    var genres: List<GenreDto>? = null
    var videos: VideosDto? = null
    var credits: CreditsDto? = null
    var seasons: List<SeasonDto>? = null
    var similar: MoviePageResponse? = null
    var translations: TranslationsResponseDto? = null
    var watchProviders: WatchProvidersResponseDto? = null
    // All 32 bits start set, and each key read clears its own bit, so a set bit from 1 to 25 marks
    // a property whose default should apply. Bit 0 is never cleared because id has no default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options, and that key goes to the skip branch.
      when (reader.selectName(options)) {
        // id is required: an explicit null throws here, and an absent key throws after the loop.
        // No mask bit is cleared because id has no default.
        0 -> {
          // id
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        // A JSON null title throws even though an absent title falls back to the default.
        // 0x00000002 is 1 shl 1, matching index 1.
        1 -> {
          // title
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
          mask0 = mask0 and 0x00000002.inv()
        }
        2 -> {
          // name
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          // tagline
          tagline = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // overview
          overview = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("overview",
              "overview", reader)
          mask0 = mask0 and 0x00000010.inv()
        }
        5 -> {
          // posterPath
          posterPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000020.inv()
        }
        6 -> {
          // backdropPath
          backdropPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000040.inv()
        }
        7 -> {
          // releaseDate
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000080.inv()
        }
        8 -> {
          // firstAirDate
          firstAirDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000100.inv()
        }
        // vote_average must be a number if present. Clearing bit 9 (0x200, 1 shl 9) records that
        // the parsed value replaces the default.
        9 -> {
          // voteAverage
          voteAverage = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("voteAverage", "vote_average", reader)
          mask0 = mask0 and 0x00000200.inv()
        }
        10 -> {
          // voteCount
          voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount",
              "vote_count", reader)
          mask0 = mask0 and 0x00000400.inv()
        }
        11 -> {
          // runtime
          runtime = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000800.inv()
        }
        12 -> {
          // numberOfSeasons
          numberOfSeasons = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00001000.inv()
        }
        13 -> {
          // numberOfEpisodes
          numberOfEpisodes = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x00002000.inv()
        }
        14 -> {
          // status
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00004000.inv()
        }
        15 -> {
          // budget
          budget = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00008000.inv()
        }
        16 -> {
          // revenue
          revenue = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00010000.inv()
        }
        17 -> {
          // originalLanguage
          originalLanguage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x00020000.inv()
        }
        18 -> {
          // spokenLanguages
          spokenLanguages = nullableListOfSpokenLanguageDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00040000.inv()
        }
        19 -> {
          // genres
          genres = nullableListOfGenreDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00080000.inv()
        }
        20 -> {
          // videos
          videos = nullableVideosDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00100000.inv()
        }
        21 -> {
          // credits
          credits = nullableCreditsDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00200000.inv()
        }
        22 -> {
          // seasons
          seasons = nullableListOfSeasonDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x00400000.inv()
        }
        23 -> {
          // similar
          similar = nullableMoviePageResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0x00800000.inv()
        }
        24 -> {
          // translations
          translations = nullableTranslationsResponseDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x01000000.inv()
        }
        25 -> {
          // watchProviders
          watchProviders = nullableWatchProvidersResponseDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0x02000000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole unknown value, nested objects included, so the loop stays
          // positioned on the next name.
          reader.skipValue()
        }
      }
    }
    // Confirms the object closed before any constructor is chosen, so trailing malformed input
    // fails here.
    reader.endObject()
    // 0xfc000001 is the starting -1 with bits 1 through 25 cleared, so equality means every
    // defaulted key was seen and no default is needed. For example, a payload lacking only
    // "seasons" leaves bit 22 set, mask0 becomes 0xfc400001, and the else branch runs.
    if (mask0 == 0xfc000001.toInt()) {
      // All defaulted properties were present in the JSON
      return MovieDetailsDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        title = title!!,
        name = name,
        tagline = tagline,
        overview = overview!!,
        posterPath = posterPath,
        backdropPath = backdropPath,
        releaseDate = releaseDate,
        firstAirDate = firstAirDate,
        voteAverage = voteAverage!!,
        voteCount = voteCount!!,
        runtime = runtime,
        numberOfSeasons = numberOfSeasons,
        numberOfEpisodes = numberOfEpisodes,
        status = status,
        budget = budget,
        revenue = revenue,
        originalLanguage = originalLanguage,
        spokenLanguages = spokenLanguages,
        genres = genres,
        videos = videos,
        credits = credits,
        seasons = seasons,
        similar = similar,
        translations = translations,
        watchProviders = watchProviders
      )
    } else {
      // Looks up the constructor that takes the 26 property types followed by an Int mask and a
      // DefaultConstructorMarker, which is the shape Kotlin gives a constructor with default
      // arguments. The types must match the DTO parameters exactly: primitive classes for non-null
      // numbers and javaObjectType for nullable ones. The result is cached in constructorRef. Two
      // threads may both resolve it on first use, but each stores the same constructor.
      val localConstructor: Constructor<MovieDetailsDto> = this.constructorRef ?:
          MovieDetailsDto::class.java.getDeclaredConstructor(Int::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Double::class.java, Int::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Long::class.javaObjectType, Long::class.javaObjectType, String::class.java, List::class.java, List::class.java, VideosDto::class.java, CreditsDto::class.java, List::class.java, MoviePageResponse::class.java, TranslationsResponseDto::class.java, WatchProvidersResponseDto::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the declared parameter order. Where a mask bit is set, the passed null or
      // placeholder is ignored and the default is used. Exceptions thrown inside the DTO
      // constructor arrive wrapped in InvocationTargetException.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader), // id
          title, // title
          name, // name
          tagline, // tagline
          overview, // overview
          posterPath, // posterPath
          backdropPath, // backdropPath
          releaseDate, // releaseDate
          firstAirDate, // firstAirDate
          voteAverage, // voteAverage
          voteCount, // voteCount
          runtime, // runtime
          numberOfSeasons, // numberOfSeasons
          numberOfEpisodes, // numberOfEpisodes
          status, // status
          budget, // budget
          revenue, // revenue
          originalLanguage, // originalLanguage
          spokenLanguages, // spokenLanguages
          genres, // genres
          videos, // videos
          credits, // credits
          seasons, // seasons
          similar, // similar
          translations, // translations
          watchProviders, // watchProviders
          mask0, // mask0
          null // DefaultConstructorMarker
      )
    }
  }

  /**
   * Writes all 26 keys in the same order as options, always naming the optional ones. Whether a
   * null value is actually emitted depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: MovieDetailsDto?) {
    // A null top-level value is refused; callers that need to write null must use the nullSafe()
    // wrapper of this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    // id and voteCount are non-null Ints, so the shared non-null delegate always writes a number
    // here.
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("tagline")
    nullableStringAdapter.toJson(writer, value_.tagline)
    writer.name("overview")
    stringAdapter.toJson(writer, value_.overview)
    writer.name("poster_path")
    nullableStringAdapter.toJson(writer, value_.posterPath)
    writer.name("backdrop_path")
    nullableStringAdapter.toJson(writer, value_.backdropPath)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("first_air_date")
    nullableStringAdapter.toJson(writer, value_.firstAirDate)
    writer.name("vote_average")
    doubleAdapter.toJson(writer, value_.voteAverage)
    writer.name("vote_count")
    intAdapter.toJson(writer, value_.voteCount)
    writer.name("runtime")
    nullableIntAdapter.toJson(writer, value_.runtime)
    writer.name("number_of_seasons")
    nullableIntAdapter.toJson(writer, value_.numberOfSeasons)
    writer.name("number_of_episodes")
    nullableIntAdapter.toJson(writer, value_.numberOfEpisodes)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("budget")
    nullableLongAdapter.toJson(writer, value_.budget)
    writer.name("revenue")
    nullableLongAdapter.toJson(writer, value_.revenue)
    writer.name("original_language")
    nullableStringAdapter.toJson(writer, value_.originalLanguage)
    writer.name("spoken_languages")
    nullableListOfSpokenLanguageDtoAdapter.toJson(writer, value_.spokenLanguages)
    writer.name("genres")
    nullableListOfGenreDtoAdapter.toJson(writer, value_.genres)
    writer.name("videos")
    nullableVideosDtoAdapter.toJson(writer, value_.videos)
    writer.name("credits")
    nullableCreditsDtoAdapter.toJson(writer, value_.credits)
    writer.name("seasons")
    nullableListOfSeasonDtoAdapter.toJson(writer, value_.seasons)
    writer.name("similar")
    nullableMoviePageResponseAdapter.toJson(writer, value_.similar)
    writer.name("translations")
    nullableTranslationsResponseDtoAdapter.toJson(writer, value_.translations)
    // The key keeps its slash, so output read back through fromJson maps to watchProviders again.
    writer.name("watch/providers")
    nullableWatchProvidersResponseDtoAdapter.toJson(writer, value_.watchProviders)
    writer.endObject()
  }
}
