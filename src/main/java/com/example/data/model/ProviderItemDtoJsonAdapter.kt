/*
 * Reads and writes ProviderItemDto as a JSON object keyed provider_id, provider_name and
 * logo_path. fromJson walks the object once and records in a bit mask which keys appeared. It then
 * builds the DTO through the plain constructor when all three were seen. Otherwise it uses a
 * reflective defaults constructor that is looked up once and cached. toJson always writes the
 * three keys in that fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProviderItemDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ProviderItemDto>() {
  /**
   * The order here fixes the indexes 0, 1 and 2 that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("provider_id", "provider_name",
      "logo_path")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "providerId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "providerName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "logoPath")

  /**
   * Filled on first use, so later partial objects reuse it.
   */
  @Volatile
  private var constructorRef: Constructor<ProviderItemDto>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ProviderItemDto").append(')')
  }

  override fun fromJson(reader: JsonReader): ProviderItemDto {
    // Starts at 0 so the defaults constructor always receives a non-null int, even when the key is
    // absent.
    var providerId: Int? = 0
    var providerName: String? = null
    var logoPath: String? = null
    // All bits start set, and each key seen clears its own bit: 0 for id, 1 for name, 2 for logo.
    // A repeated key keeps its bit cleared and its last value.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws rather than falling back to the default. The same holds
          // for provider_name.
          providerId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("providerId",
              "provider_id", reader)
          // $mask is inv'd, which sets all bits to 1 except for the one we want to clear
          mask = mask and 1.inv()
        }
        1 -> {
          providerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("providerName",
              "provider_name", reader)
          // $mask is inv'd, which sets all bits to 1 except for the one we want to clear
          mask = mask and 2.inv()
        }
        2 -> {
          // Only logo_path accepts an explicit null.
          logoPath = nullableStringAdapter.fromJson(reader)
          // $mask is inv'd, which sets all bits to 1 except for the one we want to clear
          mask = mask and 4.inv()
        }
        -1 -> {
          // Unknown keys are skipped, both name and value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This value is ~7, meaning all three keys were present. If only provider_name is seen, the
    // mask is 0xfffffffd, so bits 0 and 2 stay set and providerId and logoPath take their declared
    // defaults.
    if (mask == 0xfffffff8.toInt()) {
      return ProviderItemDto(
          providerId = providerId!!,
          providerName = providerName!!,
          logoPath = logoPath
      )
    }
    // Some fields were absent: use the synthetic constructor that fills in defaults
    val localConstructor = this.constructorRef
    return (if (localConstructor != null) {
      localConstructor
    } else {
      // The parameter list must match ProviderItemDto's fields in order, followed by the mask int
      // and the marker argument.
      this.constructorRef = ProviderItemDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)
      this.constructorRef!!
    }).newInstance(providerId, providerName, logoPath, mask, null)
  }

  override fun toJson(writer: JsonWriter, value_: ProviderItemDto?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("provider_id")
      intAdapter.toJson(writer, value_.providerId)
      writer.name("provider_name")
      stringAdapter.toJson(writer, value_.providerName)
      writer.name("logo_path")
      nullableStringAdapter.toJson(writer, value_.logoPath)
      writer.endObject()
  }
}
