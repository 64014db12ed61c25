/*
 * Supplies fixed choice lists for the filter UI, whose types match the yearFilter, countryCode,
 * languageCode and minRating fields of MediaFilter.
 */
package com.example.data.model

object MediaFilterCatalog {
    /**
     * Newest first: single years pass their year number, while the decade and pre-2000 buckets
     * pass null there and rely only on their start and end dates, e.g. 2010s spans 2010-01-01 to
     * 2019-12-31.
     */
    val yearOptions = listOf(
        YearRangeFilter("2026", "2026", 2026, "2026-01-01", "2026-12-31"),
        YearRangeFilter("2025", "2025", 2025, "2025-01-01", "2025-12-31"),
        YearRangeFilter("2024", "2024", 2024, "2024-01-01", "2024-12-31"),
        YearRangeFilter("2023", "2023", 2023, "2023-01-01", "2023-12-31"),
        YearRangeFilter("2022", "2022", 2022, "2022-01-01", "2022-12-31"),
        YearRangeFilter("2021", "2021", 2021, "2021-01-01", "2021-12-31"),
        YearRangeFilter("2020", "2020", 2020, "2020-01-01", "2020-12-31"),
        YearRangeFilter("2010s", "2010–2019", null, "2010-01-01", "2019-12-31"),
        YearRangeFilter("2000s", "2000–2009", null, "2000-01-01", "2009-12-31"),
        YearRangeFilter("classic", "Before 2000", null, "1950-01-01", "1999-12-31")
    )

    /**
     * Codes are ISO 3166-1 alpha-2 country codes, paired with short labels such as UK for GB.
     */
    val countryOptions = listOf(
        CountryFilterOption("IN", "India"),
        CountryFilterOption("US", "USA"),
        CountryFilterOption("GB", "UK"),
        CountryFilterOption("KR", "South Korea"),
        CountryFilterOption("JP", "Japan"),
        CountryFilterOption("ES", "Spain"),
        CountryFilterOption("FR", "France"),
        CountryFilterOption("DE", "Germany"),
        CountryFilterOption("CA", "Canada"),
        CountryFilterOption("CN", "China")
    )

    /**
     * Codes are ISO 639-1 two-letter language codes.
     */
    val languageOptions = listOf(
        LanguageFilterOption("hi", "Hindi"),
        LanguageFilterOption("en", "English"),
        LanguageFilterOption("ko", "Korean"),
        LanguageFilterOption("ja", "Japanese"),
        LanguageFilterOption("es", "Spanish"),
        LanguageFilterOption("ta", "Tamil"),
        LanguageFilterOption("te", "Telugu"),
        LanguageFilterOption("fr", "French")
    )

    /**
     * Minimum-rating thresholds, held as Doubles to fit MediaFilter.minRating.
     */
    val ratingOptions = listOf(6.0, 7.0, 8.0)
}
