/*
 * PHP's json_encode writes an empty associative array as [], where the app declares a Map. For
 * every Map type this factory reads such an empty array as an empty map and hands everything
 * else to the adapter Moshi would have used.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class PhpEmptyArrayAsEmptyMapFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (!Map::class.java.isAssignableFrom(Types.getRawType(type))) return null
        val delegate = moshi.nextAdapter<Any?>(this, type, annotations)
        return object : JsonAdapter<Any?>() {
            override fun fromJson(reader: JsonReader): Any? {
                if (reader.peek() != JsonReader.Token.BEGIN_ARRAY) return delegate.fromJson(reader)
                reader.beginArray()
                while (reader.hasNext()) reader.skipValue()
                reader.endArray()
                return emptyMap<Any, Any>()
            }

            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)
        }
    }
}
