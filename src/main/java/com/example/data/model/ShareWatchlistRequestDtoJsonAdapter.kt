/*
 * Converts ShareWatchlistRequestDto to and from JSON and hands each element of items to the
 * adapter Moshi supplies for ShareWatchlistItemPayload. fromJson gathers keys into locals and
 * records in mask0 whether note, the only property with a default, was read. It then picks the
 * plain constructor or the cached reflective one accordingly. toJson writes the four keys in a
 * fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * ```
 * // JsonAdapter to convert [ShareWatchlistRequestDto] instances to and from JSON.
 * ```
 */
public class ShareWatchlistRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ShareWatchlistRequestDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("auth_token", "target_user_id",
      "note", "items")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "authToken")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "note")

  /**
   * Built from a parameterized List type so Moshi can resolve the element adapter; an error in any
   * element propagates out of fromJson.
   */
  private val listOfShareWatchlistItemPayloadAdapter:
      JsonAdapter<List<ShareWatchlistItemPayload>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ShareWatchlistItemPayload::class.java),
      emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<ShareWatchlistRequestDto>? = null

  public override fun toString(): String = "GeneratedJsonAdapter(ShareWatchlistRequestDto)"

  public override fun fromJson(reader: JsonReader): ShareWatchlistRequestDto {
    var authToken: String? = null
    var targetUserId: String? = null
    var note: String? = null
    var items: List<ShareWatchlistItemPayload>? = null
    // Only bit 2, note's constructor position, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken",
              "auth_token", reader)
        }
        1 -> {
          targetUserId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("targetUserId",
              "target_user_id", reader)
        }
        2 -> {
          note = nullableStringAdapter.fromJson(reader)
          // we don't have `res` property, so we can't do inline array access
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          // An explicit null for items is rejected here, while an empty array is accepted and
          // yields an empty list.
          items = listOfShareWatchlistItemPayloadAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("items", "items", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("DEPRECATION")
    return if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ShareWatchlistRequestDto(
          authToken = authToken ?: throw Util.missingProperty("authToken", "auth_token", reader),
          targetUserId = targetUserId ?: throw Util.missingProperty("targetUserId", "target_user_id",
              reader),
          note = note,
          items = items ?: throw Util.missingProperty("items", "items", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ShareWatchlistRequestDto> = this.constructorRef ?:
          ShareWatchlistRequestDto::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Caching here means getDeclaredConstructor runs at most once per adapter, unless two
          // threads race on the first call.
          this.constructorRef = it }
      // mask0 still has bit 2 set here, so the constructor substitutes the declared default null
      // for note. Required keys are checked before the call and throw missingProperty if absent.
      localConstructor.newInstance(
          authToken ?: throw Util.missingProperty("authToken", "auth_token", reader),
          targetUserId ?: throw Util.missingProperty("targetUserId", "target_user_id", reader),
          note,
          items ?: throw Util.missingProperty("items", "items", reader),
          mask0,
          null
      )
    }
  }

  /**
   * items is written element by element through the payload adapter, so each entry is written with
   * all eight of its keys.
   */
  public override fun toJson(writer: JsonWriter, value_: ShareWatchlistRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("auth_token")
    stringAdapter.toJson(writer, value_.authToken)
    writer.name("target_user_id")
    stringAdapter.toJson(writer, value_.targetUserId)
    writer.name("note")
    nullableStringAdapter.toJson(writer, value_.note)
    writer.name("items")
    listOfShareWatchlistItemPayloadAdapter.toJson(writer, value_.items)
    writer.endObject()
  }
}
