/*
 * Maps genre names to numeric ids through a fixed lookup, matching names after trimming and
 * lowercasing, so " Sci-Fi " gives 878 and unknown names give null.
 */
package com.example.data.model

private val genreNameIdLookup = mapOf(
  "action" to 28,
  "adventure" to 12,
  "animation" to 16,
  "comedy" to 35,
  "crime" to 80,
  "documentary" to 99,
  "drama" to 18,
  "family" to 10751,
  "fantasy" to 14,
  "history" to 36,
  "horror" to 27,
  "music" to 10402,
  "mystery" to 9648,
  "romance" to 10749,
  "science fiction" to 878,
  "sci-fi" to 878,
  "thriller" to 53,
  "war" to 10752,
  "western" to 37,
  "action & adventure" to 10759,
  "sci-fi & fantasy" to 10765,
  "war & politics" to 10768,
  "kids" to 10762,
)

fun mapGenreNameToId(name: String): Int? = genreNameIdLookup[name.trim().lowercase()]

/**
 * Unknown names are dropped and duplicates removed, keeping first occurrence order, so ["Sci-Fi",
 * "science fiction", "Foo"] gives [878].
 */
fun mapGenreNamesToIds(names: List<String>): List<Int> {
  return names
    .mapNotNull(::mapGenreNameToId)
    .distinct()
}
