/*
 * Reads and writes ShareWatchlistResponseDto as a JSON object, sharing one Boolean, Int and
 * nullable-String adapter across the fields. fromJson matches keys by their position in options
 * and records in a bitmask which keys appeared. It then calls the primary constructor if all eight
 * were present, or otherwise a defaults-aware constructor that is looked up once and cached.
 * toJson always writes all eight keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ShareWatchlistResponseDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShareWatchlistResponseDto>() {
    /**
     * selectName returns an index into this list, and the when branches and mask bits in fromJson
     * are keyed to those positions, so a new key needs a matching branch and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok",
            "api_version", "shared_count", "target_user_id", "target_display_name",
            "expired", "message", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "apiVersion")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "targetUserId")

    /**
     * Looked up on the first incomplete object and then reused; volatile so a reference stored by
     * one thread is visible to others, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ShareWatchlistResponseDto>? = null

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("ShareWatchlistResponseDto").append(')') }

    override fun fromJson(reader: JsonReader): ShareWatchlistResponseDto {
        // Locals start at the DTO's defaults, and non-null fields are only ever reassigned
        // non-null values, so the !! below cannot fail.
        var ok: Boolean? = false
        var apiVersion: Int? = 0
        var sharedCount: Int? = 0
        var targetUserId: String? = null
        var targetDisplayName: String? = null
        var expired: Boolean? = false
        var message: String? = null
        var error: String? = null
        // Starts with all bits set; reading the key at options index n clears bit n, e.g. ok
        // clears bit 0 (and -2) and error clears bit 7 (and -129).
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a non-null field throws via unexpectedNull rather
                    // than keeping the default; only a missing key keeps it.
                    ok = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("ok", "ok", reader)
                    mask = mask and -2
                }

                1 -> {
                    apiVersion = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("apiVersion", "api_version", reader)
                    mask = mask and -3
                }

                2 -> {
                    sharedCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("sharedCount", "shared_count", reader)
                    mask = mask and -5
                }

                3 -> {
                    targetUserId = nullableStringAdapter.fromJson(reader)
                    mask = mask and -9
                }

                4 -> {
                    targetDisplayName = nullableStringAdapter.fromJson(reader)
                    mask = mask and -17
                }

                5 -> {
                    expired = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("expired", "expired", reader)
                    mask = mask and -33
                }

                6 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask = mask and -65
                }

                7 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask = mask and -129
                }
                -1 -> {
                    // Unknown name, skip
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so the name and its whole value,
                    // however nested, must both be consumed before the next hasNext.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -256 means bits 0 to 7 are all cleared, so every key was present and no defaults are
        // needed.
        if (mask == -256) {
            return ShareWatchlistResponseDto(
                ok = ok!!,
                apiVersion = apiVersion!!,
                sharedCount = sharedCount!!,
                targetUserId = targetUserId,
                targetDisplayName = targetDisplayName,
                expired = expired!!,
                message = message,
                error = error
            )
        } else {
            // Kotlin's synthetic constructor takes the eight values plus an int mask and a marker
            // (the trailing null), and each set bit means "use the declared default". E.g. JSON
            // without expired leaves bit 5 set (mask -224), so expired becomes false.
            val localConstructor = this.constructorRef ?:
                    ShareWatchlistResponseDto::class.java.getDeclaredConstructor(Boolean::class.java,
                            Int::class.java, Int::class.java, String::class.java, String::class.java,
                            Boolean::class.java, String::class.java, String::class.java,
                            Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                this.constructorRef = it }
            return localConstructor.newInstance(
                ok,
                apiVersion,
                sharedCount,
                targetUserId,
                targetDisplayName,
                expired,
                message,
                error,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ShareWatchlistResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null strings still go through the nullable adapter; whether null is written or the key
        // is dropped depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("api_version")
        intAdapter.toJson(writer, value_.apiVersion)
        writer.name("shared_count")
        intAdapter.toJson(writer, value_.sharedCount)
        writer.name("target_user_id")
        nullableStringAdapter.toJson(writer, value_.targetUserId)
        writer.name("target_display_name")
        nullableStringAdapter.toJson(writer, value_.targetDisplayName)
        writer.name("expired")
        booleanAdapter.toJson(writer, value_.expired)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
