/*
 * Converts UserRegisterRequestDto to and from a JSON object with Moshi, mapping display_name,
 * email, password and guest_auth_token to the constructor parameters. fromJson reads keys in any
 * order into local variables and rejects null or missing required strings. It then builds the
 * object directly, or, when guest_auth_token was absent, through a cached reflective constructor
 * so that parameter's Kotlin default applies. toJson writes all four keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserRegisterRequestDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserRegisterRequestDto>() {
    /**
     * selectName returns each name's index in this list, so the when branches 0 to 3 in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("display_name", "email", "password",
        "guest_auth_token")

    /**
     * Shared by all three required string fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "displayName")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "guestAuthToken")

    /**
     * Looked up on first need and then reused. It is volatile so other threads see the stored
     * reference, and a race only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<UserRegisterRequestDto>? = null

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("UserRegisterRequestDto").append(')')
        }

    override fun fromJson(reader: JsonReader): UserRegisterRequestDto {
        var displayName: String? = null
        var email: String? = null
        var password: String? = null
        var guestAuthToken: String? = null
        // All bits start set, and a set bit marks a defaulted parameter whose key has not been
        // read. Bit 3 (value 8) stands for guestAuthToken, the fourth parameter.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // payload are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value. An explicit null throws here at
                    // once, while a missing key is caught only after endObject.
                    displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName", "display_name", reader)
                }
                1 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                }
                2 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password", "password", reader)
                }
                3 -> {
                    guestAuthToken = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value read is null, which records that the
                    // key was present, so an explicit null is kept rather than replaced by the
                    // default.
                    mask = mask and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: with guest_auth_token present, -1 and 0xfffffff7 gives 0xfffffff7, which
        // matches, so the plain constructor runs. Without that key mask stays -1 and the
        // reflective branch is taken.
        if (mask == 0xfffffff7.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return UserRegisterRequestDto(
                displayName = displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
                email = email ?: throw Util.missingProperty("email", "email", reader),
                password = password ?: throw Util.missingProperty("password", "password", reader),
                guestAuthToken = guestAuthToken,
            )
        } else {
            // This constructor takes the mask as an extra Int, and each set bit tells Kotlin to
            // use that parameter's default. The trailing marker argument, passed as null, only
            // distinguishes its signature.
            val localConstructor: Constructor<UserRegisterRequestDto> = this.constructorRef ?:
            UserRegisterRequestDto::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
                email ?: throw Util.missingProperty("email", "email", reader),
                password ?: throw Util.missingProperty("password", "password", reader),
                guestAuthToken,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: UserRegisterRequestDto?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written on each call, guest_auth_token included even when it is null.
        writer.beginObject()
        writer.name("display_name")
        stringAdapter.toJson(writer, value.displayName)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("guest_auth_token")
        nullableStringAdapter.toJson(writer, value.guestAuthToken)
        writer.endObject()
    }
}
