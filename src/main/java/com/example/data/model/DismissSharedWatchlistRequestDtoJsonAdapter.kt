/*
 * Maps DismissSharedWatchlistRequestDto to and from a JSON object with "auth_token" and "share_id"
 * keys. Neither field has a default, so no bitmask or reflective constructor is needed. fromJson
 * fills nullable locals and then builds the object directly.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class DismissSharedWatchlistRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DismissSharedWatchlistRequestDto>() {
  /**
   * Index 0 is "auth_token" and index 1 is "share_id"; these JSON names differ from the Kotlin
   * property names passed to the error helpers.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("auth_token", "share_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "authToken")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "shareId")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("DismissSharedWatchlistRequestDto").append(')') }

  /**
   * Keys not in options are skipped, and if a key repeats, the last value wins.
   */
  override fun fromJson(reader: JsonReader): DismissSharedWatchlistRequestDto {
    var authToken: String? = null
    var shareId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken",
              "auth_token", reader)
        }
        1 -> {
          // A JSON null here throws instead of leaving shareId unset.
          shareId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shareId", "share_id",
              reader)
        }
      }
    }
    reader.endObject()
    // Any key still missing after the loop throws, naming both the property and its JSON key.
    return DismissSharedWatchlistRequestDto(
      authToken = authToken ?: throw Util.missingProperty("authToken", "auth_token", reader),
      shareId = shareId ?: throw Util.missingProperty("shareId", "share_id", reader)
    )
  }

  /**
   * Writes both keys in a fixed order; a null value throws unless the adapter is wrapped with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: DismissSharedWatchlistRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("auth_token")
    stringAdapter.toJson(writer, value_.authToken)
    writer.name("share_id")
    longAdapter.toJson(writer, value_.shareId)
    writer.endObject()
  }
}
