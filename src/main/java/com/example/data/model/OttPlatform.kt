/*
 * Holds streaming platform display data; only name is required.
 */
package com.example.data.model

data class OttPlatform(
    val name: String,
    val type: String = "Stream",
    val logoUrl: String? = null,
    val brandColor: Long = 0xFFE50914 // Default brand color (ARGB)
)
