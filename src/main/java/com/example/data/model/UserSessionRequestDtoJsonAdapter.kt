/*
 * Converts UserSessionRequestDto to and from a JSON object that holds only the auth_token key.
 * fromJson skips unknown keys and throws on a null or absent auth_token. If the key repeats, the
 * last value wins. The class has no defaulted parameters, so no mask or reflective constructor is
 * needed, and the constructor is always called directly. toJson writes that single key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSessionRequestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserSessionRequestDto>() {
    /**
     * Index 0 here is the only branch in fromJson besides -1 for unknown names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("auth_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "authToken")

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("UserSessionRequestDto").append(')')
        }

    override fun fromJson(reader: JsonReader): UserSessionRequestDto {
        var authToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null throws here immediately, whereas an absent key is detected only
                    // after the whole object is read.
                    authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken", "auth_token", reader)
                }
            }
        }
        reader.endObject()
        return UserSessionRequestDto(
            authToken = authToken ?: throw Util.missingProperty("authToken", "auth_token", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: UserSessionRequestDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("auth_token")
        stringAdapter.toJson(writer, value.authToken)
        writer.endObject()
    }
}
