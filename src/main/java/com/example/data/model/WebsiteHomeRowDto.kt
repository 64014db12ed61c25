/*
 * Row of id, title and media cards; every property defaults when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsiteHomeRowDto(
    val id: String = "",
    val title: String = "",
    val items: List<WebsiteMediaCardDto> = emptyList()
)
