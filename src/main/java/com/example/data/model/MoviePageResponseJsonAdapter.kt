/*
 * Reads and writes MoviePageResponse through Moshi, handing each value to an int, nullable-int or
 * MovieDto-list adapter. fromJson matches keys against options and clears one mask bit per key
 * found. It then builds the object directly when all four keys were present, or through a cached
 * reflective defaults constructor otherwise. toJson always writes the four keys in options order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MoviePageResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MoviePageResponse>() {
  /**
   * Positions here drive the cases in fromJson: "page" is 0 through "total_results" at 3, matching
   * mask bits 0 to 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page", "results", "total_pages",
      "total_results")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "page")

  private val listOfMovieDtoAdapter: JsonAdapter<List<MovieDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, MovieDto::class.java), emptySet(),
      "results")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "totalPages")

  @Volatile
  private var constructorRef: Constructor<MoviePageResponse>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("MoviePageResponse").append(')') }

  override fun fromJson(reader: JsonReader): MoviePageResponse {
    // page starts at 0 and results at null only as placeholders. If the key never appears, its bit
    // stays set and the defaults constructor puts in 1 and an empty list.
    var page: Int = 0
    var results: List<MovieDto>? = null
    var totalPages: Int? = null
    var totalResults: Int? = null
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
          // Unlike MovieDto's id, page has a default, so reading it clears bit 0.
          page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // A null results array is an error; it does not fall back to the empty-list default.
          results = listOfMovieDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("results", "results", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          totalPages = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          totalResults = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xfffffff0 has bits 0 to 3 cleared, meaning all four keys were seen. For example, a response
    // without "total_results" leaves mask0 at 0xfffffff8 and goes reflective. The cast of results
    // holds here because bit 1 is cleared only after a non-null list was stored.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return MoviePageResponse(
          page = page,
          results = results as List<MovieDto>,
          totalPages = totalPages,
          totalResults = totalResults
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          MoviePageResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // mask0 tells the constructor which values to replace with defaults, and the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          page,
          results,
          totalPages,
          totalResults,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: MoviePageResponse?) {
    // Only a null top-level value is refused; null totals are written through nullableIntAdapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page")
    intAdapter.toJson(writer, value_.page)
    writer.name("results")
    listOfMovieDtoAdapter.toJson(writer, value_.results)
    writer.name("total_pages")
    nullableIntAdapter.toJson(writer, value_.totalPages)
    writer.name("total_results")
    nullableIntAdapter.toJson(writer, value_.totalResults)
    writer.endObject()
  }
}
