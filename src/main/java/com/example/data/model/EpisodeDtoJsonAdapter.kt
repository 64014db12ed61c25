/*
 * Converts EpisodeDto to and from JSON with Moshi, mapping snake_case keys such as episode_number
 * to the Kotlin properties. Per-type adapters are obtained once from the Moshi instance and shared
 * by fromJson and toJson. Reading collects each field into a nullable local and then builds the
 * DTO, applying the constructor's defaults for keys that never appeared.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EpisodeDtoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EpisodeDto>() {
  /**
   * The position of each key sets the index that selectName returns and the when in fromJson
   * matches on, so both lists must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "overview",
      "episode_number", "season_number", "air_date", "still_path", "vote_average", "vote_count",
      "runtime")

  /**
   * One adapter serves every Int field, including episodeNumber and voteCount. The trailing name
   * only labels the lookup.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Used for the properties the DTO declares nullable, so a JSON null is stored as is.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "overview")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "voteAverage")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "runtime")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("EpisodeDto").append(')')
    }

  override fun fromJson(reader: JsonReader): EpisodeDto {
    // Each local stays null until its key is read, so a missing key can be told apart and later
    // replaced by the default.
    var id: Int? = null
    var name: String? = null
    var overview: String? = null
    var episodeNumber: Int? = null
    var seasonNumber: Int? = null
    var airDate: String? = null
    var stillPath: String? = null
    var voteAverage: Double? = null
    var voteCount: Int? = null
    var runtime: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If a non-null field has an explicit JSON null, reading fails via unexpectedNull, which
        // names both the property and the key. The default is not used in that case.
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> overview = nullableStringAdapter.fromJson(reader)
        3 -> episodeNumber = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("episodeNumber", "episode_number", reader)
        4 -> seasonNumber = intAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("seasonNumber", "season_number", reader)
        5 -> airDate = nullableStringAdapter.fromJson(reader)
        6 -> stillPath = nullableStringAdapter.fromJson(reader)
        7 -> voteAverage = doubleAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("voteAverage", "vote_average", reader)
        8 -> voteCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("voteCount",
            "vote_count", reader)
        9 -> runtime = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace, leaving the reader just past this object for any enclosing
    // parse.
    reader.endObject()
    // Example: {"id":5,"runtime":null} yields id 5, name "Episode", episode and season 1,
    // voteAverage 0.0, voteCount 0 and a null runtime.
    return EpisodeDto(
        id = id ?: 0,
        name = name ?: "Episode",
        overview = overview,
        episodeNumber = episodeNumber ?: 1,
        seasonNumber = seasonNumber ?: 1,
        airDate = airDate,
        stillPath = stillPath,
        voteAverage = voteAverage ?: 0.0,
        voteCount = voteCount ?: 0,
        runtime = runtime,
    )
  }

  /**
   * Writes all ten keys in a fixed order. A null value throws, so callers must wrap the adapter
   * with nullSafe() to accept null.
   */
  override fun toJson(writer: JsonWriter, value: EpisodeDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("overview")
    nullableStringAdapter.toJson(writer, value.overview)
    writer.name("episode_number")
    intAdapter.toJson(writer, value.episodeNumber)
    writer.name("season_number")
    intAdapter.toJson(writer, value.seasonNumber)
    writer.name("air_date")
    nullableStringAdapter.toJson(writer, value.airDate)
    writer.name("still_path")
    nullableStringAdapter.toJson(writer, value.stillPath)
    writer.name("vote_average")
    doubleAdapter.toJson(writer, value.voteAverage)
    writer.name("vote_count")
    intAdapter.toJson(writer, value.voteCount)
    writer.name("runtime")
    nullableIntAdapter.toJson(writer, value.runtime)
    writer.endObject()
  }
}
