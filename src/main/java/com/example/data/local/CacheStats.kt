/*
 * Holds cache sizes per store and renders them as a one-line summary, with the byte total in
 * 1024-based units.
 */
package com.example.data.local

import java.util.Locale

data class CacheStats(
    val apiEntryCount: Int = 0,
    val apiDiskBytes: Long = 0L,
    val httpDiskBytes: Long = 0L,
    val imageDiskBytes: Long = 0L
) {
    val totalDiskBytes: Long get() = apiDiskBytes + httpDiskBytes + imageDiskBytes

    fun formattedSummary(): String {
        // Both must be empty to short-circuit; 0 entries with 2048 bytes still gives "0 cached
        // responses • 2.0 KB".
        if (apiEntryCount == 0 && totalDiskBytes <= 0L) {
            return "Cache empty • 0 B"
        }
        val entriesLabel = if (apiEntryCount == 1) "1 cached response" else "$apiEntryCount cached responses"
        return "$entriesLabel • ${formatBytes(totalDiskBytes)}"
    }

    companion object {
        fun formatBytes(bytes: Long): String {
            if (bytes <= 0L) return "0 B"
            val bytesD = bytes.toDouble()
            return when {
                // For example, 1536 bytes gives "1.5 KB" and 1048576 gives "1.00 MB"; Locale.US
                // keeps a dot as the decimal separator.
                bytesD >= 1024.0 * 1024.0 -> String.format(Locale.US, "%.2f MB", bytesD / (1024.0 * 1024.0))
                bytesD >= 1024.0 -> String.format(Locale.US, "%.1f KB", bytesD / 1024.0)
                else -> "$bytes B"
            }
        }
    }
}
