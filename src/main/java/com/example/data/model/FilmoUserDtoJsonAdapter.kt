/*
 * Converts FilmoUserDto to and from a JSON object for Moshi. Reading matches each key against a
 * fixed name table and hands the value to a per-type adapter. It also clears one bit of a mask for
 * each key it sees. When all nine keys arrive, the data class constructor is called directly.
 * Otherwise Kotlin's default-arguments constructor is looked up by reflection, cached, and given
 * the mask so that absent properties take their declared defaults.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION", "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
public class FilmoUserDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FilmoUserDto>() {
    /**
     * The order here fixes the index that selectName returns, so index i in fromJson is key i of
     * this list and bit i of the mask; reordering one without the other mismatches fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("public_id",
            "display_name",
            "email",
            "is_guest",
            "created_at",
            "last_active_at",
            "expires_at",
            "expires_at_ms",
            "days_remaining")

    /**
     * Shared by public_id and display_name; a null it returns makes fromJson throw instead of
     * using the empty-string default.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "publicId")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "email")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isGuest")

    private val nullableLongAdapter: JsonAdapter<Long?> =
            moshi.adapter(Long::class.javaObjectType, emptySet(), "expiresAtMs")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "daysRemaining")

    /**
     * Holds the reflective default-arguments constructor after the first partial object; volatile
     * so that other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<FilmoUserDto>? = null

    /**
     * Capacity 34 is the length of GeneratedJsonAdapter(FilmoUserDto): 21 + 12 + 1 characters.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("FilmoUserDto").append(')') }

    override fun fromJson(reader: JsonReader): FilmoUserDto {
        var publicId: String? = null
        var displayName: String? = null
        var email: String? = null
        // Starts at false, not null, because the reflective constructor takes a primitive boolean
        // and cannot receive null when is_guest is absent.
        var isGuest: Boolean? = false
        var createdAt: String? = null
        var lastActiveAt: String? = null
        var expiresAt: String? = null
        var expiresAtMs: Long? = null
        var daysRemaining: Int? = null
        // All 32 bits are set; a set bit tells the default-arguments constructor to use that
        // parameter's default. Each key read below clears its own bit, and a repeated key clears
        // it again while its later value wins.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null here throws even though the property has a default; only
                // an absent key falls back to the empty string.
                0 -> {
                    // public_id was null! Wrap in .nullSafe() to read nullable values.
                    publicId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("publicId",
                            "public_id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // display_name was null! Wrap in .nullSafe() to read nullable values.
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
                            "display_name", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // is_guest was null! Wrap in .nullSafe() to read nullable values.
                    isGuest = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isGuest",
                            "is_guest", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    createdAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    lastActiveAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    expiresAtMs = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    daysRemaining = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffe00 has its low nine bits clear, so this holds only when every key was present.
        // Example: a body with only public_id and display_name leaves 0xfffffffc, with bits 2 to 8
        // still set, and takes the reflective path below.
        if (mask0 == 0xfffffe00.toInt()) {
            return FilmoUserDto(
                publicId = publicId!!,
                displayName = displayName!!,
                email = email,
                isGuest = isGuest!!,
                createdAt = createdAt,
                lastActiveAt = lastActiveAt,
                expiresAt = expiresAt,
                expiresAtMs = expiresAtMs,
                daysRemaining = daysRemaining,
            )
        }
        // The parameters are the nine properties, then the int mask and the marker, which matches
        // Kotlin's default-arguments constructor for this class.
        val localConstructor: Constructor<FilmoUserDto> = this.constructorRef ?:
                FilmoUserDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, Boolean::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        // Arguments whose mask bit is still set are replaced by defaults, so the nulls held for
        // missing keys never reach the object.
        return localConstructor.newInstance(
            publicId,
            displayName,
            email,
            isGuest,
            createdAt,
            lastActiveAt,
            expiresAt,
            expiresAtMs,
            daysRemaining,
            mask0,
            /* DefaultConstructorMarker */ null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: FilmoUserDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, in the same order as options, with null properties
        // passed to their adapters as null.
        writer.beginObject()
        writer.name("public_id")
        stringAdapter.toJson(writer, value_.publicId)
        writer.name("display_name")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("is_guest")
        booleanAdapter.toJson(writer, value_.isGuest)
        writer.name("created_at")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("last_active_at")
        nullableStringAdapter.toJson(writer, value_.lastActiveAt)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expiresAt)
        writer.name("expires_at_ms")
        nullableLongAdapter.toJson(writer, value_.expiresAtMs)
        writer.name("days_remaining")
        nullableIntAdapter.toJson(writer, value_.daysRemaining)
        writer.endObject()
    }
}
