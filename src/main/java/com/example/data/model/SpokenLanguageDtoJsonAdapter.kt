/*
 * Converts SpokenLanguageDto to and from JSON with the keys english_name, iso_639_1 and name.
 * fromJson tracks which keys are present in a bit mask and falls back to the default-argument
 * constructor when any key is missing. toJson writes all three keys every time.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SpokenLanguageDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SpokenLanguageDto>() {
  /**
   * The indexes 0 to 2 that selectName returns follow this key order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("english_name", "iso_639_1",
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "englishName")

  @Volatile
  private var constructorRef: Constructor<SpokenLanguageDto>? = null

  /**
   * 39 is the exact result length: 21 for the prefix, 17 for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("SpokenLanguageDto").append(')')
  }

  override fun fromJson(reader: JsonReader): SpokenLanguageDto {
    var englishName: String? = null
    var iso6391: String? = null
    var name: String? = null
    // Bits 0 to 2 are cleared as their keys arrive, and unknown keys leave the mask untouched.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is accepted and stored as null.
          englishName = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          iso6391 = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This holds only when all three keys were seen. For example, a body with only iso_639_1
    // leaves 0xfffffffd, so the constructor below fills englishName and name with their null
    // defaults.
    if (mask == 0xfffffff8.toInt()) {
      return SpokenLanguageDto(
          englishName = englishName,
          iso6391 = iso6391,
          name = name,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SpokenLanguageDto> = this.constructorRef ?:
          SpokenLanguageDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The constructor is cached, so only the first decode of a partial object pays for the
          // reflective lookup.
          this.constructorRef = it }
      return localConstructor.newInstance(
          englishName,
          iso6391,
          name,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SpokenLanguageDto?) {
    // A null value throws, so callers must wrap the adapter with nullSafe() to write it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("english_name")
    nullableStringAdapter.toJson(writer, value.englishName)
    writer.name("iso_639_1")
    nullableStringAdapter.toJson(writer, value.iso6391)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }
}
