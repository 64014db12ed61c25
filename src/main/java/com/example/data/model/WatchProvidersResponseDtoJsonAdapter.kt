/*
 * Reads and writes WatchProvidersResponseDto with Moshi, handing the "results" object to a map
 * adapter with String keys and WatchProviderCountryDto values. fromJson tracks in mask0 whether
 * "results" appeared. It uses the primary constructor when the key appeared and the cached
 * default-argument constructor when it did not. toJson always emits the "results" name, whether or
 * not the map is null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WatchProvidersResponseDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<WatchProvidersResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * Each map key is read as a String, and each value is parsed by the WatchProviderCountryDto
   * adapter that Moshi supplies.
   */
  private val nullableMapOfStringWatchProviderCountryDtoAdapter:
      JsonAdapter<Map<String, WatchProviderCountryDto>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      WatchProviderCountryDto::class.java), emptySet(), "results")

  @Volatile
  private var constructorRef: Constructor<WatchProvidersResponseDto>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(WatchProvidersResponseDto)")
  }

  override fun fromJson(reader: JsonReader): WatchProvidersResponseDto {
    var results: Map<String, WatchProviderCountryDto>? = null
    // Starts with every bit set, so a body without "results" falls through to the default-argument
    // constructor.
    var mask0: Int = -1

    with(reader) {
      beginObject()
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            // WatchProvidersResponseDto#results
            results = nullableMapOfStringWatchProviderCountryDtoAdapter.fromJson(reader)
            // This sets mask0 outright rather than combining it with "and", which gives the same
            // 0xfffffffe for a single parameter. For example, {"results": null} yields a null map
            // and takes the primary path, while {} leaves mask0 at -1 and uses the null default.
            mask0 = 0xfffffffe.toInt()
          }
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()

      if (mask0 == 0xfffffffe.toInt()) {
          return WatchProvidersResponseDto(
              results
          )
      } else {
          this@WatchProvidersResponseDtoJsonAdapter.constructorRef?.let {
              return it.newInstance(
                  results,
                  mask0,
                  /* DefaultConstructorMarker */ null
              )
          } ?: run {
              // Resolved lazily on the first object without "results" and kept for later reads.
              // Concurrent first reads may each perform the lookup.
              val localConstructorRef:
                  Constructor<WatchProvidersResponseDto> =
                      WatchProvidersResponseDto::class.java.getDeclaredConstructor(
                          Map::class.java, Int::class.javaPrimitiveType,
                          Util.DEFAULT_CONSTRUCTOR_MARKER
                      )
              this@WatchProvidersResponseDtoJsonAdapter.constructorRef = localConstructorRef
              return localConstructorRef.newInstance(
                  results,
                  mask0,
                  /* DefaultConstructorMarker */ null
              )
          }
      }
    }
  }

  /**
   * A null value throws immediately, so nullable writes need the nullSafe() wrapper named in the
   * message.
   */
  override fun toJson(writer: JsonWriter, value_: WatchProvidersResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    with(writer) {
      beginObject()
      name("results")
      nullableMapOfStringWatchProviderCountryDtoAdapter.toJson(this, value_.results)
      endObject()
    }
  }
}
