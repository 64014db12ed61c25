/*
 * Reads and writes SharedWatchlistResponseDto JSON and decodes the items array through a list
 * adapter that handles each element as a SharedWatchlistEntryDto. Parsing records the keys it sees
 * in a six-bit mask. A complete object is built directly. A partial one goes through a cached
 * reflective constructor that fills the missing properties with the class defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SharedWatchlistResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SharedWatchlistResponseDto>() {
  /**
   * Index n in this list clears bit n of the mask in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "user",
      "items", "expired", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "apiVersion")

  private val nullableFilmoUserDtoAdapter: JsonAdapter<FilmoUserDto?> =
      moshi.adapter(FilmoUserDto::class.java, emptySet(), "user")

  /**
   * Built from a parameterized List type, so Moshi resolves the element adapter; an exception from
   * any element propagates and fails the whole response.
   */
  private val listOfSharedWatchlistEntryDtoAdapter:
      JsonAdapter<List<SharedWatchlistEntryDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      SharedWatchlistEntryDto::class.java), emptySet(), "items")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<SharedWatchlistResponseDto>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("SharedWatchlistResponseDto").append(')') }

  override fun fromJson(reader: JsonReader): SharedWatchlistResponseDto {
    var ok: Boolean? = false
    var apiVersion: Int? = 0
    var user: FilmoUserDto? = null
    var items: List<SharedWatchlistEntryDto>? = null
    var expired: Boolean? = false
    var error: String? = null
    // Each property read from JSON clears its bit; bits still set fall back to constructor defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion",
              "api_version", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // user accepts JSON null; an explicit null clears the bit and the value stays null.
          user = nullableFilmoUserDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // items may be missing but not null: a JSON null throws, while a missing key leaves bit
          // 3 set and the constructor substitutes emptyList().
          items = listOfSharedWatchlistEntryDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items",
              "items", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          expired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expired",
              "expired", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        else -> Unit
      }
    }
    reader.endObject()
    // 0xffffffc0 is -1 with bits 0 to 5 cleared, so all six keys were present; this also
    // guarantees items is non-null for the cast below.
    if (mask0 == 0xffffffc0.toInt()) {
      return SharedWatchlistResponseDto(
        ok = ok!!,
        apiVersion = apiVersion!!,
        user = user,
        items = items as List<SharedWatchlistEntryDto>,
        expired = expired!!,
        error = error
      )
    } else {
      // Example: {"ok":true,"items":[]} clears only bits 0 and 3, giving 0xfffffff6, so
      // api_version, user, expired and error take their defaults of 0, null, false and null.
      val localConstructor: Constructor<SharedWatchlistResponseDto> = this.constructorRef ?:
          SharedWatchlistResponseDto::class.java.getDeclaredConstructor(Boolean::class.java,
          Int::class.java, FilmoUserDto::class.java, List::class.java, Boolean::class.java,
          String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          ok,
          apiVersion,
          user,
          items,
          expired,
          error,
          mask0,
          null
      )
    }
  }

  /**
   * Writes all six keys in order, with null for a missing user or error; a null top-level value
   * throws.
   */
  override fun toJson(writer: JsonWriter, value_: SharedWatchlistResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("api_version")
    intAdapter.toJson(writer, value_.apiVersion)
    writer.name("user")
    nullableFilmoUserDtoAdapter.toJson(writer, value_.user)
    writer.name("items")
    listOfSharedWatchlistEntryDtoAdapter.toJson(writer, value_.items)
    writer.name("expired")
    booleanAdapter.toJson(writer, value_.expired)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
