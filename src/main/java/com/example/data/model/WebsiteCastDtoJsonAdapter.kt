/*
 * Converts between JSON objects and WebsiteCastDto values. fromJson matches each key to an index
 * in options, decodes it with a delegate adapter and clears one bit of _mask. Once the object
 * closes, the mask picks either the plain constructor or a reflective one that gives absent fields
 * the class defaults. toJson writes all four keys in a fixed order, and the delegate adapters and
 * the cached constructor are the only shared state.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteCastDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebsiteCastDto>() {
  /**
   * selectName returns the position of a key in this list, so the order here must match the when
   * branches in fromJson and the bit each branch clears.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "character",
      "profile_path")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "character")

  /**
   * Found on the first decode that lacks a field, then reused; threads that race here each store
   * an equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<WebsiteCastDto>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("WebsiteCastDto").append(')')
  }

  override fun fromJson(reader: JsonReader): WebsiteCastDto {
    var id: Int = 0
    var name: String? = null
    var character: String? = null
    var profilePath: String? = null
    // All bits start set, and each field found clears its own bit (id 1, name 2, character 4,
    // profile_path 8), so a bit still set marks a field left to its default.
    var _mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          _mask = _mask and 1.inv()
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          _mask = _mask and 2.inv()
        }
        2 -> {
          character = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 4.inv()
        }
        3 -> {
          profilePath = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 8.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all four keys present the low four bits are clear, giving 0xfffffff0; without
    // profile_path, bit 8 stays set, giving 0xfffffff8, so the reflective path runs.
    if (_mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsiteCastDto(
          id = id,
          name = name!!,
          character = character,
          profilePath = profilePath
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WebsiteCastDto> = this.constructorRef ?:
          WebsiteCastDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          id,
          name,
          character,
          profilePath,
          _mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: WebsiteCastDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("character")
    nullableStringAdapter.toJson(writer, value.character)
    writer.name("profile_path")
    nullableStringAdapter.toJson(writer, value.profilePath)
    writer.endObject()
  }
}
