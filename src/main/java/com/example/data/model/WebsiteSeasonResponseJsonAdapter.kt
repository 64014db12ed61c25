/*
 * Converts JSON objects to and from WebsiteSeasonResponse using Moshi. fromJson matches each key
 * against options, hands the value to a per-type adapter built once from the Moshi instance, and
 * clears one bit in mask0 for every key it sees. After the object closes, the mask decides between
 * calling the constructor directly and calling the defaults constructor, which is looked up by
 * reflection and cached in constructorRef. toJson writes all seven properties in a fixed order
 * under the same JSON names that fromJson reads.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayReturn", "UNCHECKED_CAST")
class WebsiteSeasonResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebsiteSeasonResponse>() {
  /**
   * The order of these names fixes the index that selectName returns, from "ok" at 0 to "error" at
   * 6, so it must match the when branches and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "id",
      "season_number", "source", "episodes", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "ok")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "apiVersion")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "source")

  private val listOfEpisodeDtoAdapter: JsonAdapter<List<EpisodeDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EpisodeDto::class.java),
      emptySet(), "episodes")

  @Volatile
  private var constructorRef: Constructor<WebsiteSeasonResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(WebsiteSeasonResponse)"

  override fun fromJson(reader: JsonReader): WebsiteSeasonResponse {
    // These starting values only fill the slots. Any property whose key never appears keeps its
    // mask bit set, and the defaults constructor replaces that slot with the property's default.
    var ok: Boolean? = false
    var apiVersion: Int? = 0
    var id: Int? = 0
    var seasonNumber: Int? = 0
    var source: String? = null
    var episodes: List<EpisodeDto>? = null
    var error: String? = null
    // All bits start set. Seeing a key clears its bit: ok 0x1, api_version 0x2, id 0x4,
    // season_number 0x8, source 0x10, episodes 0x20, error 0x40.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-null property throws a JsonDataException naming both
          // the property and the JSON key. A missing key is allowed and falls back to the default.
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion",
              "api_version", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          seasonNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seasonNumber",
              "season_number", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          // source is nullable, so a JSON null is stored as null and still counts as present.
          source = nullableStringAdapter.fromJson(reader)
          // -17 is the same as 0x10.inv(), so this clears bit 4.
          mask0 = mask0 and -17
        }
        5 -> {
          episodes = listOfEpisodeDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("episodes",
              "episodes", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and -65
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff80 has bits 0 to 6 cleared, which means all seven keys were read. For example, if
    // "source" is missing, mask0 ends as 0xffffff90 and the else branch runs.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsiteSeasonResponse(
          ok = ok!!,
          apiVersion = apiVersion!!,
          id = id!!,
          seasonNumber = seasonNumber!!,
          source = source,
          episodes = episodes!!,
          error = error
      )
    } else {
      // The reflective lookup happens only while constructorRef is null. @Volatile lets other
      // threads see the cached value, and threads that race here each find the same constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          WebsiteSeasonResponse::class.java.getDeclaredConstructor(Boolean::class.java,
          Int::class.java, Int::class.java, Int::class.java, String::class.java, List::class.java,
          String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The last two arguments are the mask, whose set bits tell the constructor which parameters
      // take their defaults, and null for the marker parameter.
      return localConstructor.newInstance(
          ok,
          apiVersion,
          id,
          seasonNumber,
          source,
          episodes,
          error,
          mask0,
          null
      )
    }
  }

  /**
   * A null value is rejected rather than written as JSON null, so callers that need nulls must
   * wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: WebsiteSeasonResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("api_version")
    intAdapter.toJson(writer, value.apiVersion)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("season_number")
    intAdapter.toJson(writer, value.seasonNumber)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.name("episodes")
    listOfEpisodeDtoAdapter.toJson(writer, value.episodes)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
