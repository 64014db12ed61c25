/*
 * Theatrical status and streaming providers, defaulting to not theatrical and none listed.
 */
package com.example.data.model

data class OttWatchInfo(
    val isTheatrical: Boolean = false,
    val theaterStatusText: String? = null,
    val providers: List<OttPlatform> = emptyList()
)
