/*
 * Converts WebsiteGenresResponse to and from JSON with Moshi. fromJson records the keys it has
 * seen in a five-bit mask. When all five keys were seen it builds the object directly. Otherwise
 * it calls the reflected default-argument constructor, so missing fields, including genres, fall
 * back to their declared defaults. toJson writes all five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

@Suppress("REDUNDANT_LOCAL_VARIABLE_TYPE")
class WebsiteGenresResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<WebsiteGenresResponse>() {

    private val options = JsonReader.Options.of("ok", "api_version", "source", "genres", "error")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "ok")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "apiVersion")
    /**
     * Shared by source and error, which are both nullable strings.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "source")
    /**
     * Built from a parameterized List<GenreDto> type, so each element is converted by the adapter
     * Moshi supplies for GenreDto.
     */
    private val listOfGenreDtoAdapter = moshi.adapter<List<GenreDto>>(
        Types.newParameterizedType(List::class.java, GenreDto::class.java),
        emptySet(),
        "genres"
    )

    @Volatile
    private var constructorRef: Constructor<WebsiteGenresResponse>? = null

    override fun fromJson(reader: JsonReader): WebsiteGenresResponse {
        // Each cleared bit marks a field that was present in the JSON
        var bitmask = -1
        var ok: Boolean? = false
        var apiVersion: Int? = 0
        var source: String? = null
        // Starts as null rather than empty; it stays null only when the key is absent, and then
        // the mask makes the constructor use emptyList().
        var genres: List<GenreDto>? = null
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                    bitmask = bitmask and 0x00000001.inv()
                }
                1 -> {
                    apiVersion = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apiVersion", "api_version", reader)
                    bitmask = bitmask and 0x00000002.inv()
                }
                2 -> {
                    source = nullableStringAdapter.fromJson(reader)
                    bitmask = bitmask and 0x00000004.inv()
                }
                3 -> {
                    // An explicit JSON null for genres throws, unlike a missing key, which yields
                    // an empty list.
                    genres = listOfGenreDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("genres", "genres", reader)
                    bitmask = bitmask and 0x00000008.inv()
                }
                4 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    bitmask = bitmask and 0x00000010.inv()
                }
                -1 -> {
                    // Unknown keys are consumed and dropped, so extra fields in the input do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFE0 has bits 0 to 4 clear, meaning all five keys were seen; genres!! cannot fail
        // here because its bit is cleared only after a non-null assignment.
        if (bitmask == 0xFFFFFFE0.toInt()) {
            return WebsiteGenresResponse(
                ok = ok!!,
                apiVersion = apiVersion!!,
                source = source,
                genres = genres!!,
                error = error
            )
        }

        // Example: input holding only genres clears bit 3, giving 0xFFFFFFF7, so ok, apiVersion,
        // source and error use their defaults. The parameter types must match the field order,
        // followed by the mask Int and the marker.
        val constructor = constructorRef ?: WebsiteGenresResponse::class.java.getDeclaredConstructor(
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            String::class.java,
            List::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }

        // Reordering or adding fields in WebsiteGenresResponse means the options, branches, masks
        // and this argument list must all change together.
        return constructor.newInstance(
            ok,
            apiVersion,
            source,
            genres,
            error,
            bitmask,
            null
        )
    }

    /**
     * Throws on a null value instead of writing JSON null; callers that need nulls wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: WebsiteGenresResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("api_version")
        intAdapter.toJson(writer, value_.apiVersion)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("genres")
        listOfGenreDtoAdapter.toJson(writer, value_.genres)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(WebsiteGenresResponse)"
}
