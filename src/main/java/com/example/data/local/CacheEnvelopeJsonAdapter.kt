/*
 * Converts CacheEnvelope to and from a JSON object with Moshi. fromJson matches each key against a
 * fixed name list, reads the value through a shared Long or String adapter, and builds the
 * envelope only after the object closes. toJson writes the three fields in the same fixed order.
 * Unknown keys are skipped, so extra fields don't fail a read.
 */
package com.example.data.local

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CacheEnvelopeJsonAdapter(moshi: Moshi) : JsonAdapter<CacheEnvelope>() {
    /**
     * The index order here must match the 0, 1 and 2 branches in fromJson; reordering these names
     * would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cachedAtMs", "ttlMs", "payloadJson")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "cachedAtMs")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "payloadJson")

    override fun toString(): String = "GeneratedJsonAdapter(CacheEnvelope)"

    override fun fromJson(reader: JsonReader): CacheEnvelope? {
        reader.beginObject()
        var cachedAtMs: Long? = null
        var ttlMs: Long? = null
        var payloadJson: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any field throws at once instead of leaving the local
                // unset.
                0 -> cachedAtMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cachedAtMs", "cachedAtMs", reader)
                1 -> ttlMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ttlMs", "ttlMs", reader)
                2 -> payloadJson = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("payloadJson", "payloadJson", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key missing from the object leaves its local null, so the missing-property error is
        // raised here, after endObject.
        return CacheEnvelope(
            cachedAtMs = cachedAtMs ?: throw Util.missingProperty("cachedAtMs", "cachedAtMs", reader),
            ttlMs = ttlMs ?: throw Util.missingProperty("ttlMs", "ttlMs", reader),
            payloadJson = payloadJson ?: throw Util.missingProperty("payloadJson", "payloadJson", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CacheEnvelope?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cachedAtMs")
        longAdapter.toJson(writer, value.cachedAtMs)
        writer.name("ttlMs")
        longAdapter.toJson(writer, value.ttlMs)
        writer.name("payloadJson")
        stringAdapter.toJson(writer, value.payloadJson)
        writer.endObject()
    }
}
