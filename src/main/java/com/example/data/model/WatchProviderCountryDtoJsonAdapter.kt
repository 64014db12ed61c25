/*
 * Reads and writes WatchProviderCountryDto with Moshi, using a nullable String adapter for "link"
 * and one shared nullable list adapter for the four provider lists. fromJson fills locals as names
 * arrive in any order and clears one bit of mask0 per field seen. It uses the primary constructor
 * only when all five fields were present. Otherwise it calls the default-argument constructor,
 * found once by reflection and cached in constructorRef. toJson writes all five names in a fixed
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

class WatchProviderCountryDtoJsonAdapter(moshi: Moshi) : JsonAdapter<WatchProviderCountryDto>() {
  /**
   * Option indexes follow this order, 0 for link through 4 for free, matching the when branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("link", "flatrate", "rent",
      "buy", "free")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "link")

  /**
   * Reused for flatrate, rent, buy and free because they share the element type.
   */
  private val nullableListOfProviderItemDtoAdapter: JsonAdapter<List<ProviderItemDto>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ProviderItemDto::class.java),
      emptySet(), "flatrate")

  @Volatile
  private var constructorRef: Constructor<WatchProviderCountryDto>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(WatchProviderCountryDto)")
  }

  override fun fromJson(reader: JsonReader): WatchProviderCountryDto {
    var link: String? = null
    var flatrate: List<ProviderItemDto>? = null
    var rent: List<ProviderItemDto>? = null
    var buy: List<ProviderItemDto>? = null
    var free: List<ProviderItemDto>? = null
    // Bit i stays set while parameter i is absent. A JSON null still clears its bit, so an
    // explicit null and a missing key both end as null here.
    var mask0: Int = -1

    with(reader) {
      beginObject()
      // A repeated key overwrites the earlier value, and unknown keys are skipped with their
      // values.
      while (hasNext()) {
        when (selectName(options)) {
          0 -> {
            // WatchProviderCountryDto#link
            link = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
            // WatchProviderCountryDto#flatrate
            flatrate = nullableListOfProviderItemDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
          }
          2 -> {
            // WatchProviderCountryDto#rent
            rent = nullableListOfProviderItemDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
          }
          3 -> {
            // WatchProviderCountryDto#buy
            buy = nullableListOfProviderItemDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
          }
          4 -> {
            // WatchProviderCountryDto#free
            free = nullableListOfProviderItemDtoAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
          }
          -1 -> {
            // Unknown name, skip it.
            skipName()
            skipValue()
          }
        }
      }
      endObject()

      // The equality holds only when bits 0 to 4 are all cleared. For example, if only link and
      // buy arrive, mask0 = -1 and ~1 and ~8 = 0xfffffff6. That differs from 0xffffffe0, so the
      // reflective path runs and flatrate, rent and free take their declared defaults.
      if (mask0 == 0xffffffe0.toInt()) {
          return WatchProviderCountryDto(
              link,
              flatrate,
              rent,
              buy,
              free
          )
      } else {
          this@WatchProviderCountryDtoJsonAdapter.constructorRef?.let {
              return it.newInstance(
                  link,
                  flatrate,
                  rent,
                  buy,
                  free,
                  mask0,
                  /* DefaultConstructorMarker */ null
              )
          } ?: run {
              // The parameter types follow the data class's property order, then the int mask and
              // the marker. Any change to the class's properties must change this list too.
              val localConstructorRef: Constructor<WatchProviderCountryDto> =
                      WatchProviderCountryDto::class.java.getDeclaredConstructor(
                          String::class.java, List::class.java, List::class.java, List::class.java,
                          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              this@WatchProviderCountryDtoJsonAdapter.constructorRef = localConstructorRef
              return localConstructorRef.newInstance(
                  link,
                  flatrate,
                  rent,
                  buy,
                  free,
                  mask0,
                  /* DefaultConstructorMarker */ null)
          }
      }
    }
  }

  /**
   * Whether null fields appear in the output depends on the writer's serializeNulls setting, since
   * every name is written here.
   */
  override fun toJson(writer: JsonWriter, value_: WatchProviderCountryDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    with(writer) {
      beginObject()
      name("link")
      nullableStringAdapter.toJson(this, value_.link)

      name("flatrate")
      nullableListOfProviderItemDtoAdapter.toJson(this, value_.flatrate)

      name("rent")
      nullableListOfProviderItemDtoAdapter.toJson(this, value_.rent)

      name("buy")
      nullableListOfProviderItemDtoAdapter.toJson(this, value_.buy)

      name("free")
      nullableListOfProviderItemDtoAdapter.toJson(this, value_.free)

      endObject()
    }
  }
}
