/*
 * Converts ShareWatchlistItemPayload to and from JSON with Moshi. fromJson reads each known key
 * into a local and records in a bit mask which properties with defaults were read. It then builds
 * the object through the plain constructor, or through the reflective defaults constructor cached
 * in constructorRef when some defaults are still needed. toJson writes all eight keys in a fixed
 * order. Both directions use per-type adapters obtained once from the Moshi instance when the
 * adapter is constructed.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // JsonAdapter to convert [ShareWatchlistItemPayload] instances to and from JSON.
 * ```
 */
public class ShareWatchlistItemPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShareWatchlistItemPayload>() {
  /**
   * Index order here matches the when branches in fromJson; reordering these names without the
   * branches would send values into the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("media_id", "media_type",
      "title", "poster_path", "backdrop_path", "release_date", "vote_average", "overview")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "mediaId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mediaType")

  /**
   * Kept separate from stringAdapter so that JSON null is accepted for the optional text
   * properties instead of raising an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "posterPath")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "voteAverage")

  @Volatile
  private var constructorRef: Constructor<ShareWatchlistItemPayload>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(ShareWatchlistItemPayload)"

  public override fun fromJson(reader: JsonReader): ShareWatchlistItemPayload {
    var mediaId: Int? = null
    var mediaType: String? = null
    var title: String? = null
    var posterPath: String? = null
    var backdropPath: String? = null
    var releaseDate: String? = null
    // Starts at the declared default, so the non-null assertion at construction cannot fail even
    // when vote_average is absent.
    var voteAverage: Double? = 0.0
    var overview: String? = null
    // Every bit starts set, and reading a property with a default clears that property's bit,
    // numbered by its constructor position from 3 to 7.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here, while an absent key is caught after the loop as a
          // missing property.
          mediaId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaId", "media_id",
              reader)
        }
        1 -> {
          mediaType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaType",
              "media_type", reader)
        }
        2 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        3 -> {
          posterPath = nullableStringAdapter.fromJson(reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          backdropPath = nullableStringAdapter.fromJson(reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          releaseDate = nullableStringAdapter.fromJson(reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 5).inv()
        }
        6 -> {
          // Unlike the other properties with defaults, vote_average rejects an explicit null
          // because the property is a non-null Double.
          voteAverage = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteAverage",
              "vote_average", reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          overview = nullableStringAdapter.fromJson(reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 7).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff07 has exactly bits 3 to 7 cleared, meaning all five keys with defaults were
    // present. For example, JSON containing only poster_path and vote_average among them leaves
    // 0xffffffb7 and takes the reflective branch.
    @Suppress("DEPRECATION")
    return if (mask0 == 0xffffff07.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ShareWatchlistItemPayload(
          mediaId = mediaId ?: throw Util.missingProperty("mediaId", "media_id", reader),
          mediaType = mediaType ?: throw Util.missingProperty("mediaType", "media_type", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          posterPath = posterPath,
          backdropPath = backdropPath,
          releaseDate = releaseDate,
          voteAverage = voteAverage!!,
          overview = overview
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ShareWatchlistItemPayload> = this.constructorRef ?:
          ShareWatchlistItemPayload::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Double::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The defaults constructor uses the declared default for each property whose bit in mask0 is
      // still set. With 0xffffffb7, backdropPath, releaseDate and overview become null, and the
      // trailing null fills the marker parameter.
      localConstructor.newInstance(
          mediaId ?: throw Util.missingProperty("mediaId", "media_id", reader),
          mediaType ?: throw Util.missingProperty("mediaType", "media_type", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          posterPath,
          backdropPath,
          releaseDate,
          voteAverage!!,
          overview,
          mask0,
          null
      )
    }
  }

  /**
   * Nullable properties are always passed to the writer; whether a null actually appears in the
   * output depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: ShareWatchlistItemPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("media_id")
    intAdapter.toJson(writer, value_.mediaId)
    writer.name("media_type")
    stringAdapter.toJson(writer, value_.mediaType)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("poster_path")
    nullableStringAdapter.toJson(writer, value_.posterPath)
    writer.name("backdrop_path")
    nullableStringAdapter.toJson(writer, value_.backdropPath)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value_.releaseDate)
    writer.name("vote_average")
    doubleAdapter.toJson(writer, value_.voteAverage)
    writer.name("overview")
    nullableStringAdapter.toJson(writer, value_.overview)
    writer.endObject()
  }
}
