package com.example.data.local

import com.squareup.moshi.JsonClass

// Moshi-serialized envelope for storing timestamped API responses as a JSON string
@JsonClass(generateAdapter = true)
data class CacheEnvelope(
    val cachedAtMs: Long,
    val ttlMs: Long,
    val payloadJson: String
)
