/*
 * Converts JSON objects to and from WebsiteVideoDto using Moshi. fromJson reads each matched key
 * through a string or boolean adapter and records in mask0 which of the six keys appeared. Unknown
 * keys are skipped. If every key was present, it calls the constructor directly. Otherwise it
 * calls the cached defaults constructor, which fills in the data class defaults for the missing
 * keys. toJson always writes all six keys in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "ArrayReturn", "UNCHECKED_CAST")
class WebsiteVideoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<WebsiteVideoDto>() {
  /**
   * selectName returns an index in this order, from "id" at 0 to "official" at 5, and the when
   * branches and mask bits depend on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "key", "name", "site",
      "type", "official")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "key")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "official")

  @Volatile
  private var constructorRef: Constructor<WebsiteVideoDto>? = null

  override fun toString(): String = "GeneratedJsonAdapter(WebsiteVideoDto)"

  override fun fromJson(reader: JsonReader): WebsiteVideoDto {
    var id: String? = null
    var key: String? = null
    var name: String? = null
    var site: String? = null
    var type: String? = null
    // official starts as false, but if "official" is absent its bit 0x20 stays set and the
    // constructor default of true is used instead.
    var official: Boolean? = false
    // Each key clears one bit: id 0x1, key 0x2, name 0x4, site 0x8, type 0x10, official 0x20.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          // key is a non-null String, so a JSON null throws, while an absent key falls back to the
          // empty-string default.
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          site = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("site", "site", reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          official = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("official",
              "official", reader)
          mask0 = mask0 and 0x20.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has bits 0 to 5 cleared, so all six keys were read. For example, JSON holding
    // only "key" leaves mask0 at 0xfffffffd, so the defaults constructor runs and yields id null,
    // name "Trailer", site "YouTube", type "Trailer" and official true.
    if (mask0 == 0xffffffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsiteVideoDto(
          id = id,
          key = key!!,
          name = name!!,
          site = site!!,
          type = type!!,
          official = official!!
      )
    } else {
      // The parameter list is the six property types followed by the int mask and the marker
      // class, and the constructor is found once and then reused from constructorRef.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          WebsiteVideoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Boolean::class.java,
          Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          key,
          name,
          site,
          type,
          official,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws instead of being written. A non-null value always emits every key, with
   * nullableStringAdapter handling a null id.
   */
  override fun toJson(writer: JsonWriter, value: WebsiteVideoDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("key")
    stringAdapter.toJson(writer, value.key)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("site")
    stringAdapter.toJson(writer, value.site)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("official")
    booleanAdapter.toJson(writer, value.official)
    writer.endObject()
  }
}
