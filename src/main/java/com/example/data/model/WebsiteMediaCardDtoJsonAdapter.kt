/*
 * Reads and writes WebsiteMediaCardDto as JSON with Moshi, mapping snake_case keys such as
 * media_type and vote_average to the Kotlin properties. fromJson walks the object once. It stores
 * each recognised key in a local and clears a bit in a mask for every property that has a default.
 * The mask then decides whether the primary constructor can be called directly or whether the
 * defaults-aware constructor must be looked up by reflection and cached in constructorRef. toJson
 * writes all twenty keys in a fixed order, and every sub-adapter is taken from the Moshi instance
 * once, when the adapter is built.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class WebsiteMediaCardDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<WebsiteMediaCardDto>() {
    /**
     * Key order matters here. selectName returns the position of the matched key, and that
     * position picks both the when branch and the mask bit to clear. For example, media_type at
     * index 1 clears bit 1 (value 2), and source at index 19 clears bit 19 (value 524288). Adding
     * or reordering a key means updating both the branches and the mask constant together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "media_type",
            "imdb_id", "title", "original_title", "overview", "release_date", "release_year",
            "runtime", "vote_average", "vote_count", "popularity", "original_language",
            "origin_country", "poster_path", "backdrop_path", "trailer_key", "genres", "genre_ids",
            "source")

    /**
     * Each sub-adapter is resolved once and reused for every key of its type. This one serves both
     * id and vote_count, nullableStringAdapter serves eleven string keys, and
     * nullableListOfStringAdapter serves both origin_country and genres.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "mediaType")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "releaseYear")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "voteAverage")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "popularity")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
          "originCountry")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
          emptySet(), "genreIds")

    @Volatile
    private var constructorRef: Constructor<WebsiteMediaCardDto>? = null

    /**
     * Capacity 41 is exactly the length of GeneratedJsonAdapter(WebsiteMediaCardDto): 21 + 19 + 1
     * characters.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("WebsiteMediaCardDto").append(')')
        }

    /**
     * Keys may arrive in any order. A repeated key overwrites the earlier value, and the object is
     * only built after the whole JSON object has been consumed.
     */
    override fun fromJson(reader: JsonReader): WebsiteMediaCardDto {
        var id: Int? = null
        var mediaType: String? = null
        var imdbId: String? = null
        var title: String? = null
        var originalTitle: String? = null
        var overview: String? = null
        var releaseDate: String? = null
        var releaseYear: Int? = null
        var runtime: Int? = null
        // vote_average and vote_count are primitive locals, so they start at 0.0 and 0. When their
        // key is absent, these values still reach the reflective constructor, which ignores them
        // because their mask bits remain set.
        var voteAverage: Double = 0.0
        var voteCount: Int = 0
        var popularity: Double? = null
        var originalLanguage: String? = null
        var originCountry: List<String>? = null
        var posterPath: String? = null
        var backdropPath: String? = null
        var trailerKey: String? = null
        var genres: List<String>? = null
        var genreIds: List<Int>? = null
        var source: String? = null
        // All 32 bits start set, and a set bit means the constructor default is used. Bit 0
        // belongs to id, which is never cleared here because id is always required.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null result for id fails immediately. An absent id fails later with
                // missingProperty, because the local stays null.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> {
                  // A JSON null still clears the bit, so an explicit null replaces the property's
                  // default, whereas a missing key keeps the default.
                  mediaType = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (2.inv())
                }
                2 -> {
                  imdbId = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (4.inv())
                }
                3 -> {
                  title = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (8.inv())
                }
                4 -> {
                  originalTitle = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (16.inv())
                }
                5 -> {
                  overview = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (32.inv())
                }
                6 -> {
                  releaseDate = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (64.inv())
                }
                7 -> {
                  releaseYear = nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and (128.inv())
                }
                8 -> {
                  runtime = nullableIntAdapter.fromJson(reader)
                  mask0 = mask0 and (256.inv())
                }
                // vote_average and vote_count may be absent, in which case their default is used,
                // but a null result throws, naming both the Kotlin property and the JSON key.
                9 -> {
                  voteAverage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteAverage",
                      "vote_average", reader)
                  mask0 = mask0 and (512.inv())
                }
                10 -> {
                  voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount",
                      "vote_count", reader)
                  mask0 = mask0 and (1024.inv())
                }
                11 -> {
                  popularity = nullableDoubleAdapter.fromJson(reader)
                  mask0 = mask0 and (2048.inv())
                }
                12 -> {
                  originalLanguage = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (4096.inv())
                }
                13 -> {
                  originCountry = nullableListOfStringAdapter.fromJson(reader)
                  mask0 = mask0 and (8192.inv())
                }
                14 -> {
                  posterPath = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (16384.inv())
                }
                15 -> {
                  backdropPath = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (32768.inv())
                }
                16 -> {
                  trailerKey = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (65536.inv())
                }
                17 -> {
                  genres = nullableListOfStringAdapter.fromJson(reader)
                  mask0 = mask0 and (131072.inv())
                }
                18 -> {
                  genreIds = nullableListOfIntAdapter.fromJson(reader)
                  mask0 = mask0 and (262144.inv())
                }
                19 -> {
                  source = nullableStringAdapter.fromJson(reader)
                  mask0 = mask0 and (524288.inv())
                }
                -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfff00001 is -1 with bits 1 through 19 cleared, which means every defaulted key was
        // present and the primary constructor can take all the values directly. For example, a
        // body with only id and title leaves mask0 at 0xfffffff7 and takes the else branch.
        if (mask0 == 0xfff00001.toInt()) {
            return WebsiteMediaCardDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                mediaType = mediaType,
                imdbId = imdbId,
                title = title,
                originalTitle = originalTitle,
                overview = overview,
                releaseDate = releaseDate,
                releaseYear = releaseYear,
                runtime = runtime,
                voteAverage = voteAverage,
                voteCount = voteCount,
                popularity = popularity,
                originalLanguage = originalLanguage,
                originCountry = originCountry,
                posterPath = posterPath,
                backdropPath = backdropPath,
                trailerKey = trailerKey,
                genres = genres,
                genreIds = genreIds,
                source = source
            )
        } else {
            // The lookup lists the twenty property types in declaration order, then an Int for the
            // mask and the DefaultConstructorMarker class. This must match the constructor Kotlin
            // provides for default arguments, so a new property has to be added here in the same
            // position.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                WebsiteMediaCardDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaObjectType, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Double::class.javaObjectType, String::class.java,
                List::class.java as Class<List<@JvmWildcard String>>, String::class.java,
                String::class.java, String::class.java, List::class.java as Class<List<@JvmWildcard String>>,
                List::class.java as Class<List<@JvmWildcard Int>>, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER!!).also {
                this.constructorRef = it
            }
            // Arguments follow the property order, then mask0, so the constructor replaces every
            // argument whose bit is still set with its default, then null for the marker. A
            // missing id still fails before the constructor is called.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                mediaType,
                imdbId,
                title,
                originalTitle,
                overview,
                releaseDate,
                releaseYear,
                runtime,
                voteAverage,
                voteCount,
                popularity,
                originalLanguage,
                originCountry,
                posterPath,
                backdropPath,
                trailerKey,
                genres,
                genreIds,
                source,
                mask0,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * Writes every key in the same order as options, including null values; whether those nulls
     * appear in the output depends on the writer's null-serialisation setting.
     */
    override fun toJson(writer: JsonWriter, value_: WebsiteMediaCardDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.intAdapter.toJson(writer, value_.id)
        writer.name("media_type")
        this.nullableStringAdapter.toJson(writer, value_.mediaType)
        writer.name("imdb_id")
        this.nullableStringAdapter.toJson(writer, value_.imdbId)
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("original_title")
        this.nullableStringAdapter.toJson(writer, value_.originalTitle)
        writer.name("overview")
        this.nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("release_date")
        this.nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("release_year")
        this.nullableIntAdapter.toJson(writer, value_.releaseYear)
        writer.name("runtime")
        this.nullableIntAdapter.toJson(writer, value_.runtime)
        writer.name("vote_average")
        this.doubleAdapter.toJson(writer, value_.voteAverage)
        writer.name("vote_count")
        this.intAdapter.toJson(writer, value_.voteCount)
        writer.name("popularity")
        this.nullableDoubleAdapter.toJson(writer, value_.popularity)
        writer.name("original_language")
        this.nullableStringAdapter.toJson(writer, value_.originalLanguage)
        writer.name("origin_country")
        this.nullableListOfStringAdapter.toJson(writer, value_.originCountry)
        writer.name("poster_path")
        this.nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("backdrop_path")
        this.nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("trailer_key")
        this.nullableStringAdapter.toJson(writer, value_.trailerKey)
        writer.name("genres")
        this.nullableListOfStringAdapter.toJson(writer, value_.genres)
        writer.name("genre_ids")
        this.nullableListOfIntAdapter.toJson(writer, value_.genreIds)
        writer.name("source")
        this.nullableStringAdapter.toJson(writer, value_.source)
        writer.endObject()
    }
}
