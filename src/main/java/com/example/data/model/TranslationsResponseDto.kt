/*
 * The languages a title is translated into; MovieDetailsDto lists them as available languages.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TranslationsResponseDto(
    val translations: List<TranslationItemDto>? = null
)
