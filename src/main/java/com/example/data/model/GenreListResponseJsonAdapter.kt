/*
 * Converts between JSON objects that carry a single "genres" key and GenreListResponse, using
 * Moshi. fromJson walks the object's keys, hands the array to a List<GenreDto> adapter and records
 * in a bit mask which constructor arguments it saw. toJson writes the one field back through the
 * same list adapter. The cached reflective constructor is used only when the key is absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GenreListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GenreListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("genres")

  private val listOfGenreDtoAdapter: JsonAdapter<List<GenreDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GenreDto::class.java),
      emptySet(), "genres")

  /**
   * Looked up on the first object that lacks "genres" and reused after that; volatile makes the
   * stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<GenreListResponse>? = null

  /**
   * The capacity 39 is the exact length of the 39-character string built below.
   */
  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("GenreListResponse").append(')') }

  public override fun fromJson(reader: JsonReader): GenreListResponse {
    var genres: List<GenreDto>? = null
    // Bit set = parameter absent, use its default value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here rather than defaulted, so a null value throws
          // while an absent key does not.
          genres = listOfGenreDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres",
              "genres", reader)
          // Clears bit 0, which leaves 0xfffffffe and marks genres as supplied.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffe only when every parameter was read. {"genres":[]} takes the plain
    // constructor, while {} keeps -1 and falls through.
    if (mask0 == 0xfffffffe.toInt()) {
      return GenreListResponse(
          genres = genres as List<GenreDto>
      )
    } else {
      // Missing properties fall back to the synthetic defaults constructor.
      val localConstructor: Constructor<GenreListResponse> = this.constructorRef
          ?: GenreListResponse::class.java.getDeclaredConstructor(List::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // A mask of -1 tells the constructor to apply the class's own default for genres. The
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(genres, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: GenreListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("genres")
    listOfGenreDtoAdapter.toJson(writer, value_.genres)
    writer.endObject()
  }
}
