/*
 * Parses release-date strings in three fixed US-locale patterns and compares them, a whole day at
 * a time, with the current local day. Every comparison and display path goes through parseDate,
 * which tries the patterns in order with strict parsing. Results are then truncated to local
 * midnight, so the time of day never affects a result. The nowMillis parameters default to the
 * system clock but can be passed to get repeatable results. Each call builds its own Calendar and
 * SimpleDateFormat, so no formatter state is shared between threads.
 */
package com.example.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ReleaseDateUtils {

    private const val ISO_FORMAT = "yyyy-MM-dd"
    private const val JAN_DISPLAY_FORMAT = "MMM/dd/yyyy"
    private const val COMMA_DISPLAY_FORMAT = "MMM d, yyyy"
    /**
     * Matches a standalone four-digit run and is used only when no pattern parses, e.g. "released
     * 2021" gives "2021".
     */
    private val YEAR_REGEX = Regex("""\b(\d{4})\b""")

    fun todayMidnightMillis(nowMillis: Long = System.currentTimeMillis()): Long {
        return Calendar.getInstance(Locale.US).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun tomorrowIsoDate(nowMillis: Long = System.currentTimeMillis()): String {
        return Calendar.getInstance(Locale.US).apply {
            timeInMillis = todayMidnightMillis(nowMillis)
            // Adding a calendar day instead of a fixed count of milliseconds keeps the date right
            // across daylight-saving shifts.
            add(Calendar.DAY_OF_YEAR, 1)
        }.let { tomorrow ->
            SimpleDateFormat(ISO_FORMAT, Locale.US).apply {
                isLenient = false
            }.format(tomorrow.time)
        }
    }

    fun todayIsoDate(nowMillis: Long = System.currentTimeMillis()): String {
        return SimpleDateFormat(ISO_FORMAT, Locale.US).apply {
            isLenient = false
        }.format(Date(todayMidnightMillis(nowMillis)))
    }

    fun parseDate(dateStr: String?): Date? {
        val cleaned = dateStr?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val formats = listOf(ISO_FORMAT, JAN_DISPLAY_FORMAT, COMMA_DISPLAY_FORMAT)

        // The first pattern that parses wins; a failed parse throws ParseException and falls
        // through to the next pattern, and parse(String) ignores any text after a match.
        for (format in formats) {
            try {
                val parser = SimpleDateFormat(format, Locale.US).apply {
                    isLenient = false
                }
                parser.parse(cleaned)?.let { return it }
            } catch (_: Exception) {
                // Move on to the next supported format.
            }
        }
        return null
    }

    fun parseDateMidnightMillis(dateStr: String?): Long? {
        val parsedDate = parseDate(dateStr) ?: return null
        return Calendar.getInstance(Locale.US).apply {
            time = parsedDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun isUpcomingFuture(dateStr: String?, nowMillis: Long = System.currentTimeMillis()): Boolean {
        val releaseMillis = parseDateMidnightMillis(dateStr) ?: return false
        // Strictly after today's midnight, so today's date is not upcoming, while unparseable
        // input counts as neither upcoming nor released.
        return releaseMillis > todayMidnightMillis(nowMillis)
    }

    fun isReleasedOnOrBeforeToday(dateStr: String?, nowMillis: Long = System.currentTimeMillis()): Boolean {
        val releaseMillis = parseDateMidnightMillis(dateStr) ?: return false
        return releaseMillis <= todayMidnightMillis(nowMillis)
    }

    /** Like isReleasedOnOrBeforeToday, against a cutoff date such as todayIsoDate(). */
    fun isReleasedOnOrBefore(dateStr: String?, cutoffDate: String): Boolean {
        val releaseMillis = parseDateMidnightMillis(dateStr) ?: return false
        val cutoffMillis = parseDateMidnightMillis(cutoffDate) ?: return false
        return releaseMillis <= cutoffMillis
    }

    fun formatToJanStyle(dateStr: String?): String {
        val cleaned = dateStr?.trim()?.takeIf { it.isNotEmpty() } ?: return ""
        // Unparseable text comes back lowercased rather than empty, e.g. "TBA" becomes "tba",
        // while "2024-03-05" becomes "mar/05/2024".
        val parsedDate = parseDate(cleaned) ?: return cleaned.lowercase(Locale.US)
        return SimpleDateFormat(JAN_DISPLAY_FORMAT, Locale.US)
            .format(parsedDate)
            .lowercase(Locale.US)
    }

    fun extractYear(dateStr: String?): String {
        val cleaned = dateStr?.trim()?.takeIf { it.isNotEmpty() } ?: return "N/A"
        parseDate(cleaned)?.let { parsedDate ->
            return Calendar.getInstance(Locale.US)
                .apply { time = parsedDate }
                .get(Calendar.YEAR)
                .toString()
        }

        return YEAR_REGEX.find(cleaned)?.groupValues?.getOrNull(1) ?: "N/A"
    }
}
