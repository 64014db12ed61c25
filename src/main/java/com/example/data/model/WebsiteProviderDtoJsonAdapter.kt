/*
 * Converts WebsiteProviderDto to and from JSON with Moshi. fromJson reads keys in any order and
 * clears one mask bit per key it sees. It uses the primary constructor when all four keys were
 * seen; otherwise it uses the cached default-argument constructor, so omitted keys take their
 * declared defaults. toJson writes every key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteProviderDtoJsonAdapter(moshi: Moshi) :
    JsonAdapter<WebsiteProviderDto>() {

    /**
     * The index order here matches the when branches and the mask bits: id is 0, name is 1,
     * logo_path is 2 and type is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "logo_path",
        "type"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "logoPath")

    @Volatile
    private var constructorRef: Constructor<WebsiteProviderDto>? = null

    override fun toString(): String {
        // The capacity of 40 is 21 characters for the prefix, 18 for the type name and 1 for the
        // closing parenthesis.
        return StringBuilder(40).apply {
            append("GeneratedJsonAdapter(")
            append("WebsiteProviderDto")
            append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): WebsiteProviderDto {
        var id: Int? = 0
        var name: String? = null
        var logoPath: String? = null
        var type: String? = null
        // The mask starts with every bit set; each key that is read clears its bit, so the low
        // four bits that remain set mark the keys still missing.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = intAdapter.fromJson(reader)
                    // An explicit JSON null for id or name throws; only a missing key lets the
                    // default of 0 or an empty string apply.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and 0xFFFFFFFE.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                    mask = mask and 0xFFFFFFFD.toInt()
                }
                2 -> {
                    logoPath = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFFB.toInt()
                }
                3 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF0 means all four keys were seen. A body holding only id leaves the mask at
        // 0xFFFFFFFE, so name, logo_path and type get their defaults through the path below.
        if (mask == 0xFFFFFFF0.toInt()) {
            return WebsiteProviderDto(
                id = id!!,
                name = name!!,
                logoPath = logoPath,
                type = type
            )
        }
        // The synthetic constructor takes an Int, three Strings, the mask Int and the marker; it
        // is looked up once and stored for later calls.
        val localConstructor = constructorRef
            ?: WebsiteProviderDto::class.java.getDeclaredConstructor(
                Int::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // The mask bits that are still set make the constructor substitute defaults for those
        // parameters, and the null fills the marker slot.
        return localConstructor.newInstance(
            id,
            name,
            logoPath,
            type,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: WebsiteProviderDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All four keys are always written in this order, no matter which ones were present when
        // the object was read.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("logo_path")
        nullableStringAdapter.toJson(writer, value.logoPath)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
