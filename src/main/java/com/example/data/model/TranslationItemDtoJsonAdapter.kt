/*
 * Converts TranslationItemDto to and from JSON. fromJson reads iso_639_1, name and english_name in
 * any order, clears one mask bit per key it sees, and picks the plain constructor only when all
 * three were present. Otherwise it goes through the cached default-argument constructor. toJson
 * writes all three keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TranslationItemDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TranslationItemDto>() {
  /**
   * selectName returns 0 for iso_639_1, 1 for name and 2 for english_name, matching the branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("iso_639_1", "name", "english_name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "iso6391")

  @Volatile
  private var constructorRef: Constructor<TranslationItemDto>? = null

  /**
   * 40 is the exact result length: 21 for the prefix, 18 for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("TranslationItemDto").append(')')
  }

  override fun fromJson(reader: JsonReader): TranslationItemDto {
    var iso6391: String? = null
    var name: String? = null
    var englishName: String? = null
    // Each key clears its own bit, and a repeated key just overwrites the value and clears the
    // same bit again.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is stored as null and still counts the key as present.
          iso6391 = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          englishName = nullableStringAdapter.fromJson(reader)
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
    // For example, a body with name and english_name clears bits 1 and 2 to give 0xfffffff9, so
    // iso6391 comes from its null default through the else branch.
    if (mask == 0xfffffff8.toInt()) {
      return TranslationItemDto(
          iso6391 = iso6391,
          name = name,
          englishName = englishName,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<TranslationItemDto> = this.constructorRef ?:
          TranslationItemDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Once stored, the constructor is reused by later decodes, and @Volatile makes it
          // visible across threads.
          this.constructorRef = it }
      // The mask and the null marker go last, after the three field values, in the order the
      // constructor lookup declared.
      return localConstructor.newInstance(
          iso6391,
          name,
          englishName,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TranslationItemDto?) {
    // A null value throws, so callers must wrap the adapter with nullSafe() to write it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("iso_639_1")
    nullableStringAdapter.toJson(writer, value.iso6391)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("english_name")
    nullableStringAdapter.toJson(writer, value.englishName)
    writer.endObject()
  }
}
