/*
 * Holds a labelled filter choice with an id, plus an optional exact year and optional lower and
 * upper date bounds kept as strings.
 */
package com.example.data.model

data class YearRangeFilter(
    val id: String,
    val label: String,
    val exactYear: Int? = null,
    val gteDate: String? = null,
    val lteDate: String? = null
)
