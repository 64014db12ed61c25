/*
 * Converts VideosDto to and from JSON with Moshi, handing the array under "results" to a Moshi
 * adapter for List<VideoDto>. fromJson records in mask0 whether "results" was seen. It then calls
 * the primary constructor, or the Kotlin default-argument constructor through cached reflection so
 * the empty-list default applies. toJson always writes the "results" name.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideosDtoJsonAdapter(moshi: Moshi) : JsonAdapter<VideosDto>() {
  /**
   * selectName returns 0 for "results" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val listOfVideoDtoAdapter: JsonAdapter<List<VideoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VideoDto::class.java),
      emptySet(), "results")

  /**
   * Resolved on the first read that lacks "results" and reused after that; concurrent first reads
   * may each resolve it.
   */
  @Volatile
  private var constructorRef: Constructor<VideosDto>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(VideosDto)")
  }

  override fun fromJson(reader: JsonReader): VideosDto {
    var results: List<VideoDto>? = null
    // All bits set means every parameter still takes its default, and clearing bit 0 marks results
    // as supplied.
    var mask0: Int = -1

    with(reader) {
      beginObject()
      // A repeated "results" key overwrites the earlier list, and unknown keys are skipped
      // together with their values.
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            // VideosDto#results
            results = listOfVideoDtoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("results", "results", reader)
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

      // Reaching the equality means results was read as a non-null list. Otherwise mask0 is still
      // -1, so bit 0 tells the default-argument constructor to substitute emptyList() for the null
      // passed in.
      if (mask0 == 0xfffffffe.toInt()) {
          return VideosDto(
              results as List<VideoDto>
          )
      } else {
          this@VideosDtoJsonAdapter.constructorRef?.let {
              return it.newInstance(
                  results,
                  mask0,
                  /* DefaultConstructorMarker */ null
              )
          } ?: run {
              val localConstructorRef: Constructor<VideosDto> =
                      VideosDto::class.java.getDeclaredConstructor(
                          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              this@VideosDtoJsonAdapter.constructorRef = localConstructorRef
              return localConstructorRef.newInstance(
                  results,
                  mask0,
                  /* DefaultConstructorMarker */ null)
          }
      }
    }
  }

  /**
   * A null value throws at once instead of writing a JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: VideosDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    with(writer) {
      beginObject()
      name("results")
      listOfVideoDtoAdapter.toJson(this, value_.results)
      endObject()
    }
  }
}
