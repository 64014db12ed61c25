/*
 * Reads and writes GuestSessionRequestDto as a JSON object with the snake_case keys auth_token and
 * display_name, using one shared nullable String adapter for both. fromJson clears one mask bit
 * for each key it sees. It calls the plain constructor only when both keys appeared; otherwise the
 * cached defaults constructor receives the mask.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GuestSessionRequestDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GuestSessionRequestDto>() {
  /**
   * The order matters: selectName returns 0 for auth_token and 1 for display_name, which matches
   * the when branches and the mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("auth_token", "display_name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "authToken")

  @Volatile
  private var constructorRef: Constructor<GuestSessionRequestDto>? = null

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("GuestSessionRequestDto").append(')') }

  public override fun fromJson(reader: JsonReader): GuestSessionRequestDto {
    var authToken: String? = null
    var displayName: String? = null
    // Bit set = parameter absent, use its default value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null is accepted and still clears the bit. Both an explicit null and a missing
          // key end up as null, because the defaults are null too.
          authToken = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          displayName = nullableStringAdapter.fromJson(reader)
          // Clears bit 1, which has the value 2.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1 and clearing bits 0 and 1 gives 0xfffffffc. If only auth_token arrived, the
    // mask is 0xfffffffe and the defaults path runs instead.
    if (mask0 == 0xfffffffc.toInt()) {
      return GuestSessionRequestDto(
          authToken = authToken,
          displayName = displayName,
      )
    } else {
      // Missing properties fall back to the synthetic defaults constructor.
      val localConstructor: Constructor<GuestSessionRequestDto> = this.constructorRef
          ?: GuestSessionRequestDto::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A bit still set tells the constructor to substitute that parameter's default for the null
      // passed in its place.
      return localConstructor.newInstance(authToken, displayName, mask0, null)
    }
  }

  /**
   * writer.name is always called for both keys, so null properties are handed to the writer as
   * null values.
   */
  public override fun toJson(writer: JsonWriter, value_: GuestSessionRequestDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("auth_token")
    nullableStringAdapter.toJson(writer, value_.authToken)
    writer.name("display_name")
    nullableStringAdapter.toJson(writer, value_.displayName)
    writer.endObject()
  }
}
