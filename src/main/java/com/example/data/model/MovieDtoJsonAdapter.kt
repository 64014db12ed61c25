/*
 * Converts between JSON objects and MovieDto in both directions through Moshi. fromJson matches
 * each key against the options table and passes the value to a shared adapter for its type. For
 * every field that has a default, it clears that field's bit in mask0. After the object closes, it
 * calls the normal constructor if all such fields were present. Otherwise it calls a defaults
 * constructor found by reflection and cached in constructorRef. toJson writes all seventeen keys
 * in the same order, so the key spellings in options and toJson must stay in step.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MovieDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MovieDto>() {
  /**
   * selectName returns a matched key's position in this list, so the numbered cases in fromJson
   * depend on this exact order; for example, "vote_average" is index 8. Inserting a key here
   * shifts every later case and its mask bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "name",
      "overview", "poster_path", "backdrop_path", "release_date", "first_air_date", "vote_average",
      "vote_count", "genre_ids", "popularity", "media_type", "original_language", "origin_country",
      "number_of_seasons", "number_of_episodes")

  /**
   * There is one adapter per Java type, shared by every property of that type: intAdapter serves
   * both id and vote_count, and nullableStringAdapter serves all nine nullable string fields.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "voteAverage")

  /**
   * The element type is the boxed Integer because a generic List can hold only objects.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "genreIds")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
      emptySet(), "popularity")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "originCountry")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "numberOfSeasons")

  @Volatile
  private var constructorRef: Constructor<MovieDto>? = null

  /**
   * The capacity 30 is exactly the length of the resulting text.
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("MovieDto").append(')') }

  override fun fromJson(reader: JsonReader): MovieDto {
    // id stays null until it is read, so a missing id can be reported after the loop. voteAverage
    // and voteCount start at zero only as placeholders: if their key never appears, their mask bit
    // stays set and the defaults constructor puts in the declared default instead.
    var id: Int? = null
    var title: String? = null
    var name: String? = null
    var overview: String? = null
    var posterPath: String? = null
    var backdropPath: String? = null
    var releaseDate: String? = null
    var firstAirDate: String? = null
    var voteAverage: Double = 0.0
    var voteCount: Int = 0
    var genreIds: List<Int>? = null
    var popularity: Double? = null
    var mediaType: String? = null
    var originalLanguage: String? = null
    var originCountry: List<String>? = null
    var numberOfSeasons: Int? = null
    var numberOfEpisodes: Int? = null
    // mask0 starts with all 32 bits set. Bit n stands for the n-th constructor parameter, and
    // clearing it records that the value came from JSON. Bit 0, for id, is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value keeps the reader aligned, so unknown keys are
          // ignored rather than rejected.
          reader.skipValue()
        }
        0 -> {
          // A null id fails at once, while a missing id is caught only after the object closes.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd is all ones except bit 1, the second parameter. An explicit JSON null still
          // clears the bit, so a null in the input overrides any default rather than falling back
          // to it.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          overview = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          posterPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          backdropPath = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          firstAirDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          // Null is an error here even though the key itself is optional, because the property
          // type cannot hold null.
          voteAverage = doubleAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("voteAverage", "vote_average", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount",
              "vote_count", reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          genreIds = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          popularity = nullableDoubleAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          mediaType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          originalLanguage = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          originCountry = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          numberOfSeasons = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          numberOfEpisodes = nullableIntAdapter.fromJson(reader)
          // This is bit 16, the last field. Once bits 1 through 16 are all cleared, mask0 equals
          // 0xfffe0001.
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        else -> {}
      }
    }
    // The object is closed before construction, so the reader sits past this object even when
    // construction then fails on a missing id.
    reader.endObject()
    // 0xfffe0001 keeps only bit 0 and bits 17 to 31 set, so it matches exactly when all sixteen
    // defaulted fields were present. For example, JSON lacking only "popularity" leaves bit 11 set
    // and takes the reflective path.
    if (mask0 == 0xfffe0001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MovieDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title,
          name = name,
          overview = overview,
          posterPath = posterPath,
          backdropPath = backdropPath,
          releaseDate = releaseDate,
          firstAirDate = firstAirDate,
          voteAverage = voteAverage,
          voteCount = voteCount,
          genreIds = genreIds,
          popularity = popularity,
          mediaType = mediaType,
          originalLanguage = originalLanguage,
          originCountry = originCountry,
          numberOfSeasons = numberOfSeasons,
          numberOfEpisodes = numberOfEpisodes
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          MovieDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Double::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, List::class.java,
          Double::class.javaObjectType, String::class.java, String::class.java,
          List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments follow the parameter types looked up above: the seventeen values, then mask0
      // as the extra Int so that still-set bits get their defaults, then null for the marker slot.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title,
          name,
          overview,
          posterPath,
          backdropPath,
          releaseDate,
          firstAirDate,
          voteAverage,
          voteCount,
          genreIds,
          popularity,
          mediaType,
          originalLanguage,
          originCountry,
          numberOfSeasons,
          numberOfEpisodes,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MovieDto?) {
    // Only a null top-level value is refused; null fields inside the object go through the
    // nullable adapters.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written on each call under the same key that fromJson reads.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("overview")
    nullableStringAdapter.toJson(writer, value_.overview)
    writer.name("poster_path")
    nullableStringAdapter.toJson(writer, value_.posterPath)
    writer.name("backdrop_path")
    nullableStringAdapter.toJson(writer, value_.backdropPath)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("first_air_date")
    nullableStringAdapter.toJson(writer, value_.firstAirDate)
    writer.name("vote_average")
    // voteAverage and voteCount are primitives, so these two calls always write a number.
    doubleAdapter.toJson(writer, value_.voteAverage)
    writer.name("vote_count")
    intAdapter.toJson(writer, value_.voteCount)
    writer.name("genre_ids")
    nullableListOfIntAdapter.toJson(writer, value_.genreIds)
    writer.name("popularity")
    nullableDoubleAdapter.toJson(writer, value_.popularity)
    writer.name("media_type")
    nullableStringAdapter.toJson(writer, value_.mediaType)
    writer.name("original_language")
    nullableStringAdapter.toJson(writer, value_.originalLanguage)
    writer.name("origin_country")
    nullableListOfStringAdapter.toJson(writer, value_.originCountry)
    writer.name("number_of_seasons")
    nullableIntAdapter.toJson(writer, value_.numberOfSeasons)
    writer.name("number_of_episodes")
    nullableIntAdapter.toJson(writer, value_.numberOfEpisodes)
    writer.endObject()
  }
}
