/*
 * Converts CreditsDto to and from a JSON object with "cast" and "crew" keys, handing each list to
 * a Moshi adapter for its element type. fromJson records which keys it saw in a bitmask. If both
 * were seen, it calls the constructor directly. Otherwise it finds the constructor that takes the
 * mask and a marker argument through reflection, caches it in constructorRef, and lets that
 * constructor fill in defaults for the missing fields. toJson always writes both keys, in the same
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class CreditsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<CreditsDto>() {
  /**
   * selectName returns 0 for "cast", 1 for "crew" and -1 for any other key, so this order must
   * match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("cast", "crew")

  private val listOfCastMemberDtoAdapter: JsonAdapter<List<CastMemberDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CastMemberDto::class.java),
      emptySet(), "cast")

  private val listOfCrewMemberDtoAdapter: JsonAdapter<List<CrewMemberDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CrewMemberDto::class.java),
      emptySet(), "crew")

  /**
   * Volatile so a constructor cached by one thread is seen by others; two threads may both look it
   * up, and each stores an equal value.
   */
  @Volatile
  private var constructorRef: Constructor<CreditsDto>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("CreditsDto").append(')') }

  override fun fromJson(reader: JsonReader): CreditsDto {
    var cast: List<CastMemberDto>? = null
    var crew: List<CrewMemberDto>? = null
    // Starts with every bit set; clearing bit 0 marks cast as present and clearing bit 1 marks
    // crew as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null is rejected here rather than stored, so a present key always
          // carries a list.
          cast = listOfCastMemberDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cast",
              "cast", reader)
          mask0 = mask0 and (0xfffffffe.toInt())
        }
        1 -> {
          crew = listOfCrewMemberDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("crew",
              "crew", reader)
          mask0 = mask0 and (0xfffffffd.toInt())
        }
      }
    }
    reader.endObject()
    // This value is -1 with bits 0 and 1 cleared, so the !! below cannot fail.
    if (mask0 == (0xfffffffc.toInt())) {
      // All parameters with defaults were provided, call the constructor directly.
      return CreditsDto(
        cast = cast!!,
        crew = crew!!
      )
    } else {
      val localConstructor: Constructor<CreditsDto> = this.constructorRef ?:
          CreditsDto::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A set bit tells the constructor to use that parameter's default. For example, {"cast":[]}
      // leaves mask0 at 0xfffffffe, so crew gets its default. The trailing null fills the marker
      // parameter.
      return localConstructor.newInstance(
        cast,
        crew,
        mask0,
        null
      )
    }
  }

  /**
   * A null value throws; callers that need nulls must wrap this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: CreditsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("cast")
    listOfCastMemberDtoAdapter.toJson(writer, value_.cast)
    writer.name("crew")
    listOfCrewMemberDtoAdapter.toJson(writer, value_.crew)
    writer.endObject()
  }
}
