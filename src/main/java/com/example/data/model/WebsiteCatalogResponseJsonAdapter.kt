/*
 * Reads and writes WebsiteCatalogResponse JSON, handing each field to a boolean, int, nullable
 * string or list adapter obtained once when the adapter is built. fromJson records in _mask which
 * of the eight keys appeared. It then either calls the constructor directly or reflectively calls
 * Kotlin's default-argument constructor, so absent keys get the class defaults, such as page 1 and
 * an empty items list. toJson always writes all eight keys in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteCatalogResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebsiteCatalogResponse>() {
  /**
   * Indices 0 to 7 follow this order and must line up with the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "source",
      "items", "total", "page", "total_pages", "error")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "ok")

  /**
   * Shared by api_version, total, page and total_pages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "apiVersion")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "source")

  private val listOfWebsiteMediaCardDtoAdapter: JsonAdapter<List<WebsiteMediaCardDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WebsiteMediaCardDto::class.java),
      emptySet(), "items")

  @Volatile
  private var constructorRef: Constructor<WebsiteCatalogResponse>? = null

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("WebsiteCatalogResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): WebsiteCatalogResponse {
    var ok: Boolean = false
    var apiVersion: Int = 0
    var source: String? = null
    var items: List<WebsiteMediaCardDto>? = null
    var total: Int = 0
    // These are placeholders only: whenever a key is absent its bit stays set, so the reflective
    // constructor supplies the real default, such as page 1, and these zeros never reach the
    // result.
    var page: Int = 0
    var totalPages: Int = 0
    var error: String? = null
    var _mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
          _mask = _mask and 1.inv()
        }
        1 -> {
          apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion",
              "api_version", reader)
          _mask = _mask and 2.inv()
        }
        2 -> {
          source = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 4.inv()
        }
        3 -> {
          // An explicit null for items throws, while a missing items key falls back to an empty
          // list.
          items = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("items", "items", reader)
          _mask = _mask and 8.inv()
        }
        4 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
          _mask = _mask and 16.inv()
        }
        5 -> {
          page = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("page", "page", reader)
          _mask = _mask and 32.inv()
        }
        6 -> {
          totalPages = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalPages",
              "total_pages", reader)
          _mask = _mask and 64.inv()
        }
        7 -> {
          error = nullableStringAdapter.fromJson(reader)
          _mask = _mask and 128.inv()
        }
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields in the reply do
          // not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Eight fields clear the low eight bits, so a complete object gives 0xffffff00; with only ok
    // and items present the mask is 0xfffffff6 and the default path is taken.
    if (_mask == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WebsiteCatalogResponse(
          ok = ok,
          apiVersion = apiVersion,
          source = source,
          items = items!!,
          total = total,
          page = page,
          totalPages = totalPages,
          error = error
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<WebsiteCatalogResponse> = this.constructorRef ?:
          WebsiteCatalogResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults; the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          ok,
          apiVersion,
          source,
          items,
          total,
          page,
          totalPages,
          error,
          _mask,
          null
      )
    }
  }

  /**
   * A null value is rejected here; callers that need null output wrap this adapter with nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: WebsiteCatalogResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value.ok)
    writer.name("api_version")
    intAdapter.toJson(writer, value.apiVersion)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.name("items")
    listOfWebsiteMediaCardDtoAdapter.toJson(writer, value.items)
    writer.name("total")
    intAdapter.toJson(writer, value.total)
    writer.name("page")
    intAdapter.toJson(writer, value.page)
    writer.name("total_pages")
    intAdapter.toJson(writer, value.totalPages)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }
}
