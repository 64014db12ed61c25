/*
 * Converts SimpleApiResponseDto to and from JSON. fromJson reads the keys in any order and records
 * in a bit mask which of the five were present. If all five appeared, it uses the plain
 * constructor; otherwise it uses the default-argument constructor, so absent keys take the class
 * defaults. toJson always writes all five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SimpleApiResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SimpleApiResponseDto>() {
  /**
   * This key order fixes the indexes that selectName returns, from 0 for ok through 4 for error,
   * and these match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "expired",
      "message", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "apiVersion")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<SimpleApiResponseDto>? = null

  /**
   * 42 is the exact length of the result: a 21-character prefix, a 20-character name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SimpleApiResponseDto").append(')')
  }

  override fun fromJson(reader: JsonReader): SimpleApiResponseDto {
    var ok: Boolean? = false
    var apiVersion: Int? = 0
    var expired: Boolean? = false
    var message: String? = null
    var error: String? = null
    // All bits start set. Each key that is read clears its own bit, ok bit 0 through error bit 4,
    // so a bit still set marks an absent key.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws instead of falling back to the default false.
          ok = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("ok", "ok", reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          apiVersion = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("apiVersion", "api_version", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          expired = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("expired", "expired", reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This is true only when bits 0 to 4 are all clear. For example, a body with just ok and
    // message leaves 0xfffffff6, so apiVersion, expired and error take their defaults in the else
    // branch.
    if (mask == 0xffffffe0.toInt()) {
      return SimpleApiResponseDto(
          ok = ok!!,
          apiVersion = apiVersion!!,
          expired = expired!!,
          message = message,
          error = error,
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<SimpleApiResponseDto> = this.constructorRef ?:
          SimpleApiResponseDto::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Bits still set in mask make this constructor use the declared defaults for those
      // parameters, and the final null fills the marker slot.
      return localConstructor.newInstance(
          ok,
          apiVersion,
          expired,
          message,
          error,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: SimpleApiResponseDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("api_version")
    intAdapter.toJson(writer, value.apiVersion)
    writer.name("expired")
    booleanAdapter.toJson(writer, value.expired)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
