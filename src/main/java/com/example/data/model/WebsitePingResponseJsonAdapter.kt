/*
 * Converts WebsitePingResponse to and from JSON with Moshi, mapping snake_case keys to properties.
 * fromJson reads keys in any order and records in a bit mask which of the six properties appeared.
 * It builds the object directly when all six appeared; otherwise it goes through the Kotlin
 * default-argument constructor, so missing properties keep their declared defaults. That reflected
 * constructor is cached in constructorRef across calls.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsitePingResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<WebsitePingResponse>() {

    /**
     * Each key's position in this list is the index selectName returns and the mask bit that key
     * clears, so ok is index 0 and bit 0, and error is index 5 and bit 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok",
        "api_version",
        "service",
        "mysql_connected",
        "tmdb_configured",
        "error"
    )

    /**
     * One Boolean adapter serves ok, mysql_connected and tmdb_configured, and the nullable String
     * adapter below serves both service and error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, setOf(), "ok")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, setOf(), "apiVersion")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, setOf(), "service")

    @Volatile
    private var constructorRef: Constructor<WebsitePingResponse>? = null

    override fun toString(): String {
        // The capacity of 41 is the exact length: 21 for the prefix, 19 for the type name and 1
        // for the closing parenthesis.
        return StringBuilder(41).apply {
            append("GeneratedJsonAdapter(")
            append("WebsitePingResponse")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): WebsitePingResponse {
        var ok: Boolean? = false
        var apiVersion: Int? = 0
        var service: String? = null
        var mysqlConnected: Boolean? = false
        var tmdbConfigured: Boolean? = false
        var error: String? = null
        // All bits set means every property is still missing; each key that is read clears its own
        // bit.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // reply do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    // An explicit null for a non-null property throws instead of falling back to
                    // the default; only leaving out the key gives the default.
                    if (ok == null) throw Util.unexpectedNull("ok", "ok", reader)
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    apiVersion = intAdapter.fromJson(reader)
                    if (apiVersion == null) throw Util.unexpectedNull("apiVersion", "api_version", reader)
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    service = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    mysqlConnected = booleanAdapter.fromJson(reader)
                    if (mysqlConnected == null) throw Util.unexpectedNull("mysqlConnected", "mysql_connected", reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
                4 -> {
                    tmdbConfigured = booleanAdapter.fromJson(reader)
                    if (tmdbConfigured == null) throw Util.unexpectedNull("tmdbConfigured", "tmdb_configured", reader)
                    mask = mask and 0xFFFFFFEF.toInt()
                }
                5 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFDF.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFC0 has the low six bits cleared, which means every key arrived. For example, a
        // reply with only ok and api_version leaves the mask at 0xFFFFFFFC and takes the
        // reflective path below.
        if (mask == 0xFFFFFFC0.toInt()) {
            return WebsitePingResponse(
                ok = ok!!,
                apiVersion = apiVersion!!,
                service = service,
                mysqlConnected = mysqlConnected!!,
                tmdbConfigured = tmdbConfigured!!,
                error = error
            )
        }

        // The mask bits that are still set tell the default-argument constructor which parameters
        // to replace with defaults, and the trailing null fills its marker slot.
        var ctor = constructorRef
        if (ctor == null) {
            ctor = WebsitePingResponse::class.java.getDeclaredConstructor(
                Boolean::class.java,
                Int::class.java,
                String::class.java,
                Boolean::class.java,
                Boolean::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = ctor
        }
        return ctor.newInstance(
            ok,
            apiVersion,
            service,
            mysqlConnected,
            tmdbConfigured,
            error,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: WebsitePingResponse?) {
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // All six keys are always written in this fixed order; whether a null value is actually
        // emitted follows the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value.ok)
        writer.name("api_version")
        intAdapter.toJson(writer, value.apiVersion)
        writer.name("service")
        nullableStringAdapter.toJson(writer, value.service)
        writer.name("mysql_connected")
        booleanAdapter.toJson(writer, value.mysqlConnected)
        writer.name("tmdb_configured")
        booleanAdapter.toJson(writer, value.tmdbConfigured)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
