/*
 * Converts VideoDto to and from JSON with Moshi. fromJson collects the six keys in any order and
 * requires id, key and name to be present and non-null. A bit mask tracks which of site, type and
 * official were supplied, because those three have Kotlin defaults. When all three appear, the
 * constructor is called directly. Otherwise a cached reflective constructor fills in the missing
 * defaults. toJson always writes all six keys.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<VideoDto>() {
    /**
     * Each name's position is the index selectName returns, matching the when branches 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "key", "name", "site", "type",
        "official")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * Primitive boolean adapter, so a JSON null for official is rejected below through
     * unexpectedNull.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "official")

    @Volatile
    private var constructorRef: Constructor<VideoDto>? = null

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("VideoDto").append(')')
        }

    override fun fromJson(reader: JsonReader): VideoDto {
        var id: String? = null
        var key: String? = null
        var name: String? = null
        var site: String? = null
        var type: String? = null
        // false is only a placeholder. When the key is absent its mask bit stays set, and the
        // constructor default true is used instead.
        var official: Boolean? = false
        // Bits 3, 4 and 5 (values 8, 16 and 32) stand for site, type and official, the fourth to
        // sixth parameters. Each bit is cleared once its key is read.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                }
                3 -> {
                    site = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("site", "site", reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    official = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("official", "official", reader)
                    mask = mask and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffffffc7 is -1 with bits 3 to 5 cleared, meaning all three defaulted keys were read.
        // Example: a payload giving only site among them leaves mask at 0xfffffff7, so the
        // reflective branch runs and type and official become "Trailer" and true.
        if (mask == 0xffffffc7.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return VideoDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                key = key ?: throw Util.missingProperty("key", "key", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                site = site!!,
                type = type!!,
                official = official!!,
            )
        } else {
            // Cached across calls. The listed parameter types must match the constructor exactly,
            // ending with the Int mask and the marker class.
            val localConstructor: Constructor<VideoDto> = this.constructorRef ?:
            VideoDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
            it }
            // Fields whose keys were not read arrive as null or as the false placeholder. The
            // constructor ignores them because their mask bits are still set.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                key ?: throw Util.missingProperty("key", "key", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                site,
                type,
                official,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: VideoDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All six properties are written every time, including values equal to their defaults. The
        // two derived URL properties are never written.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("site")
        stringAdapter.toJson(writer, value.site)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("official")
        booleanAdapter.toJson(writer, value.official)
        writer.endObject()
    }
}
