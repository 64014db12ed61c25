/*
 * Reads and writes WebsiteDetailResponse as JSON through Moshi, handing each field to an adapter
 * taken from the Moshi instance at construction. fromJson walks the object once and records in a
 * bitmask which keys appeared. When all four keys appeared it calls the primary constructor.
 * Otherwise it calls Kotlin's default-argument constructor, found by reflection, so absent fields
 * take their declared defaults. toJson always writes all four keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("REDUNDANT_LOCAL_VARIABLE_TYPE")
class WebsiteDetailResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebsiteDetailResponse>() {

    /**
     * Key order sets the indexes selectName returns, so the when branches and mask bits below must
     * follow it.
     */
    private val options = JsonReader.Options.of("ok", "api_version", "item", "error")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "ok")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "apiVersion")
    private val nullableWebsiteDetailItemDtoAdapter: JsonAdapter<WebsiteDetailItemDto?> =
        moshi.adapter(WebsiteDetailItemDto::class.java, emptySet(), "item")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * Caches the reflective lookup across calls; a race between threads only repeats the lookup,
     * and any result found is equivalent.
     */
    @Volatile
    private var constructorRef: Constructor<WebsiteDetailResponse>? = null

    override fun fromJson(reader: JsonReader): WebsiteDetailResponse {
        // Each cleared bit marks a field that was present in the JSON
        var bitmask = -1
        var ok: Boolean? = false
        var apiVersion: Int? = 0
        var item: WebsiteDetailItemDto? = null
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for ok or api_version throws via Util.unexpectedNull
                    // because these are non-null Kotlin types, while item and error accept JSON
                    // null.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                    bitmask = bitmask and 0x00000001.inv()
                }
                1 -> {
                    apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion", "api_version", reader)
                    bitmask = bitmask and 0x00000002.inv()
                }
                2 -> {
                    item = nullableWebsiteDetailItemDtoAdapter.fromJson(reader)
                    bitmask = bitmask and 0x00000004.inv()
                }
                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    bitmask = bitmask and 0x00000008.inv()
                }
                -1 -> {
                    // selectName gives -1 for keys not in options; the name and its whole value
                    // are skipped, so unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // All four low bits cleared means every key was present, so no defaults are needed.
        if (bitmask == 0xFFFFFFF0.toInt()) {
            return WebsiteDetailResponse(
                ok = ok!!,
                apiVersion = apiVersion!!,
                item = item,
                error = error
            )
        }

        // Example: JSON with only ok and item clears bits 0 and 2, leaving 0xFFFFFFFA; the
        // still-set bits 1 and 3 make apiVersion and error take their defaults.
        val constructor = constructorRef ?: WebsiteDetailResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            WebsiteDetailItemDto::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // The mask follows the fields, and null fills the marker parameter; for set bits the local
        // values passed here are ignored.
        return constructor.newInstance(
            ok,
            apiVersion,
            item,
            error,
            bitmask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: WebsiteDetailResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("api_version")
        intAdapter.toJson(writer, value_.apiVersion)
        writer.name("item")
        nullableWebsiteDetailItemDtoAdapter.toJson(writer, value_.item)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WebsiteDetailResponse)"
}
