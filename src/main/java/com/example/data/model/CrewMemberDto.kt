/*
 * Holds one crew entry: id and name are required, and job and department default to null.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CrewMemberDto(
    val id: Int,
    val name: String,
    val job: String? = null,
    val department: String? = null
)
