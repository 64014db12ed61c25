/*
 * Converts WebsiteHomeResponse to and from a JSON object with the keys ok, api_version, hero, rows
 * and error. Each value goes through a Moshi adapter that is created once in the constructor.
 * fromJson reads the keys in any order into local slots and records which ones arrived in a
 * bitmask. If all five arrived, it calls the primary constructor directly; otherwise it passes the
 * mask to a default-argument constructor, found by reflection and cached across calls. toJson
 * always writes the five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteHomeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<WebsiteHomeResponse>() {

    /**
     * The index order here is the contract for selectName: 0 is ok through 4 is error, matching
     * both the when branches and the mask bit each branch clears (bit n for index n).
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "api_version", "hero", "rows", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "ok")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "apiVersion")

    private val listOfWebsiteMediaCardDtoAdapter: JsonAdapter<List<WebsiteMediaCardDto>> = moshi.adapter<List<WebsiteMediaCardDto>>(Types.newParameterizedType(List::class.java, WebsiteMediaCardDto::class.java), emptySet(), "hero")

    private val listOfWebsiteHomeRowDtoAdapter: JsonAdapter<List<WebsiteHomeRowDto>> = moshi.adapter<List<WebsiteHomeRowDto>>(Types.newParameterizedType(List::class.java, WebsiteHomeRowDto::class.java), emptySet(), "rows")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "error")

    @Volatile
    private var constructorRef: Constructor<WebsiteHomeResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WebsiteHomeResponse)"

    override fun fromJson(reader: JsonReader): com.example.data.model.WebsiteHomeResponse {
        // The primitive slots start at placeholder values rather than null because the reflective
        // constructor cannot take null for a boolean or int parameter. When a key is absent, its
        // set mask bit makes that constructor ignore the placeholder.
        var ok: Boolean? = false
        var apiVersion: Int? = 0
        var hero: List<WebsiteMediaCardDto>? = null
        var rows: List<WebsiteHomeRowDto>? = null
        var error: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for this non-null property fails with unexpectedNull instead of
                    // falling back to a default.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion", "api_version", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    hero = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hero", "hero", reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    rows = listOfWebsiteHomeRowDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rows", "rows", reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    // Unlike the other keys, an explicit null is accepted here and still clears
                    // bit 4, so the result holds null rather than the default.
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with the low five bits cleared, meaning every key was seen. If only error is
        // missing, the mask ends at -16, bit 4 stays set, and control goes to the constructor
        // below.
        if (mask == -32) {
            @Suppress("UNCHECKED_CAST")
            return com.example.data.model.WebsiteHomeResponse(
                ok = ok as Boolean,
                apiVersion = apiVersion as Int,
                hero = hero as List<WebsiteMediaCardDto>,
                rows = rows as List<WebsiteHomeRowDto>,
                error = error,
            )
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<WebsiteHomeResponse> = this.constructorRef
            ?: WebsiteHomeResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                List::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, which only distinguishes the
        // default-argument constructor's signature.
        return localConstructor.newInstance(ok, apiVersion, hero, rows, error, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: com.example.data.model.WebsiteHomeResponse?) {
        // Null values are rejected here; callers that need them wrap the adapter in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)

        writer.name("api_version")
        intAdapter.toJson(writer, value_.apiVersion)

        writer.name("hero")
        listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.hero)

        writer.name("rows")
        listOfWebsiteHomeRowDtoAdapter.toJson(writer, value_.rows)

        // error goes through the nullable adapter, so a null value is written as JSON null,
        // subject to the writer's serializeNulls setting.
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)

        writer.endObject()
    }
}
