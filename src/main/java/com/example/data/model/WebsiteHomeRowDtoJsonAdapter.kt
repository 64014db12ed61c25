/*
 * Converts WebsiteHomeRowDto to and from a JSON object with the keys id, title and items, using
 * one shared string adapter for both text fields. fromJson collects the keys in any order and
 * tracks which ones arrived in a bitmask. With all three present it uses the primary constructor.
 * Otherwise it hands the mask to a cached default-argument constructor, so absent keys take their
 * declared defaults of empty string or empty list.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsiteHomeRowDtoJsonAdapter(moshi: Moshi) : JsonAdapter<WebsiteHomeRowDto>() {

    /**
     * Option index n matches when-branch n and mask bit n.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "items")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "id")

    private val listOfWebsiteMediaCardDtoAdapter: JsonAdapter<List<WebsiteMediaCardDto>> = moshi.adapter<List<WebsiteMediaCardDto>>(Types.newParameterizedType(List::class.java, WebsiteMediaCardDto::class.java), emptySet(), "items")

    @Volatile
    private var constructorRef: Constructor<WebsiteHomeRowDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(WebsiteHomeRowDto)"

    override fun fromJson(reader: JsonReader): com.example.data.model.WebsiteHomeRowDto {
        // All three slots are reference types, so null placeholders can be passed to the
        // reflective constructor when a key is missing.
        var id: String? = null
        var title: String? = null
        var items: List<WebsiteMediaCardDto>? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null id fails here; only an absent key falls back to the
                    // empty-string default.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    items = listOfWebsiteMediaCardDtoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("items", "items", reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means bits 0 to 2 were all cleared. With only id given, the mask is -2, so title and
        // items take their defaults through the constructor below.
        if (mask == -8) {
            @Suppress("UNCHECKED_CAST")
            return com.example.data.model.WebsiteHomeRowDto(
                id = id as String,
                title = title as String,
                items = items as List<WebsiteMediaCardDto>,
            )
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<WebsiteHomeRowDto> = this.constructorRef
            ?: WebsiteHomeRowDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The mask tells the constructor which arguments to replace with defaults; the null fills
        // its marker parameter.
        return localConstructor.newInstance(id, title, items, mask, null)
    }

    override fun toJson(writer: JsonWriter, value_: com.example.data.model.WebsiteHomeRowDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All three keys are always written, including empty strings and empty lists.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)

        writer.name("title")
        stringAdapter.toJson(writer, value_.title)

        writer.name("items")
        listOfWebsiteMediaCardDtoAdapter.toJson(writer, value_.items)

        writer.endObject()
    }
}
