/*
 * Converts between JSON objects and WebsiteAppHomeResponse by reading the five known keys through
 * per-type delegate adapters obtained from the Moshi instance. fromJson tracks which keys appeared
 * in a bit mask; when every key is present it calls the primary constructor, otherwise it calls
 * the Kotlin defaults constructor through reflection so absent properties take their declared
 * defaults. toJson always writes all five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteAppHomeResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebsiteAppHomeResponse>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "sections",
      "genres", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "ok")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "apiVersion")

  private val nullableWebsiteAppHomeSectionsDtoAdapter:
      JsonAdapter<WebsiteAppHomeSectionsDto?> = moshi.adapter(WebsiteAppHomeSectionsDto::class.java,
      emptySet(), "sections")

  private val listOfGenreDtoAdapter: JsonAdapter<List<GenreDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GenreDto::class.java), emptySet(),
      "genres")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "error")

  /**
   * Cached after the first reflective lookup; two threads racing only repeat the lookup and store
   * equivalent constructors.
   */
  @Volatile
  private var constructorRef: Constructor<WebsiteAppHomeResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("WebsiteAppHomeResponse").append(')') }

  override fun fromJson(reader: JsonReader): WebsiteAppHomeResponse {
    var ok: Boolean? = false
    var apiVersion: Int? = 0
    var sections: WebsiteAppHomeSectionsDto? = null
    var genres: List<GenreDto>? = null
    var error: String? = null
    // Starts with every bit set; reading key i clears bit i, so a set bit later marks a parameter
    // that should take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader)
          // An explicit JSON null for a non-null property fails here instead of falling back to
          // the default.
          if (ok == null) {
            throw Util.unexpectedNull("ok", "ok", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          apiVersion = intAdapter.fromJson(reader)
          if (apiVersion == null) {
            throw Util.unexpectedNull("apiVersion", "api_version", reader)
          }
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // Sections and error accept JSON null, so these branches have no null check.
          sections = nullableWebsiteAppHomeSectionsDtoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          genres = listOfGenreDtoAdapter.fromJson(reader)
          if (genres == null) {
            throw Util.unexpectedNull("genres", "genres", reader)
          }
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when all five low bits are cleared, meaning every key was read.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsiteAppHomeResponse(
        ok = ok!!,
        apiVersion = apiVersion!!,
        sections = sections,
        genres = genres!!,
        error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WebsiteAppHomeResponse> = this.constructorRef ?:
          WebsiteAppHomeResponse::class.java.getDeclaredConstructor(kotlin.Boolean::class.java,
          kotlin.Int::class.java, WebsiteAppHomeSectionsDto::class.java,
          List::class.java, kotlin.String::class.java, kotlin.Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // For example, a body with only ok and genres leaves mask0 as 0xfffffff6, so apiVersion,
      // sections and error take their declared defaults; the final null fills the
      // constructor-marker slot.
      return localConstructor.newInstance(
          ok,
          apiVersion,
          sections,
          genres,
          error,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws rather than writing JSON null; null sections or error are passed to their
   * nullable adapters.
   */
  override fun toJson(writer: JsonWriter, value_: WebsiteAppHomeResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("api_version")
    intAdapter.toJson(writer, value_.apiVersion)
    writer.name("sections")
    nullableWebsiteAppHomeSectionsDtoAdapter.toJson(writer, value_.sections)
    writer.name("genres")
    listOfGenreDtoAdapter.toJson(writer, value_.genres)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
