/*
 * Relays player events from WebView JavaScript to Kotlin callbacks. Two entry points take numbers
 * directly, while onPostMessageEvent parses loosely structured JSON by trying several field names,
 * first in a nested object and then in the root. Every callback is posted through mainHandler,
 * because JavascriptInterface methods run off the UI thread.
 */
package com.example.ui.components

import android.os.Handler
import android.webkit.JavascriptInterface
import org.json.JSONObject

/** JavaScript bridge that forwards iframe player events to the main thread. */
internal class CineHubWatchBridge(
    private val mainHandler: Handler,
    private val onProgress: (Double, Double, Boolean, Boolean) -> Unit,
    private val onIframeLoaded: () -> Unit,
) {
    @JavascriptInterface
    fun onIframeReady() {
        mainHandler.post { onIframeLoaded() }
    }

    @JavascriptInterface
    fun onVideoProgress(
        currentTimeSec: Double,
        durationSec: Double,
        paused: Boolean,
        ended: Boolean,
    ) {
        // An invalid position drops the event entirely. An invalid duration is only replaced with
        // 0.0, so the event is still reported.
        if (currentTimeSec.isNaN() || currentTimeSec < 0) return
        val dur = if (durationSec.isNaN() || durationSec < 0) 0.0 else durationSec
        mainHandler.post { onProgress(currentTimeSec, dur, paused, ended) }
    }

    @JavascriptInterface
    fun onPostMessageEvent(rawPayload: String) {
        try {
            val root = JSONObject(rawPayload)
            // Fields are read from the first of data, payload or detail that holds an object,
            // falling back to the root itself.
            val nested = root.optJSONObject("data")
                ?: root.optJSONObject("payload")
                ?: root.optJSONObject("detail")
                ?: root
            // The three possible event labels are joined into one lowercase string, so the later
            // contains checks can match any of them.
            val eventName = (
                root.optString("event", "") + " " +
                    root.optString("type", "") + " " +
                    nested.optString("event", "")
                ).lowercase()

            val totalDuration = extractPositiveDouble(nested, "duration", "totalDuration", "length")
                ?: extractPositiveDouble(root, "duration", "totalDuration", "length")
                ?: 0.0

            var currentTime = extractNonNegativeDouble(nested, "currentTime", "time", "position", "watched")
                ?: extractNonNegativeDouble(root, "currentTime", "time", "position", "watched")

            if (currentTime == null && totalDuration > 0) {
                val progress = extractNonNegativeDouble(nested, "progress", "percent")
                if (progress != null) {
                    // A progress value of 1.0 or less is read as a fraction, and a larger value as
                    // a percent. For example, with a duration of 120, progress 0.5 and progress 50
                    // both give 60 seconds.
                    currentTime = when {
                        progress <= 1.0 -> progress * totalDuration
                        else -> (progress / 100.0) * totalDuration
                    }
                }
            }

            val position = currentTime ?: return
            // Events at position 0 are dropped while the duration is 5 seconds or less, including
            // an unknown duration of 0.
            if (totalDuration <= 5.0 && position <= 0) return

            val ended = nested.optBoolean("ended", false) || eventName.contains("ended") || eventName.contains("complete")
            val paused = nested.optBoolean("paused", false) || eventName.contains("pause")
            mainHandler.post { onProgress(position, totalDuration, paused, ended) }
        } catch (_: Exception) {
            // Malformed payloads are ignored.
        }
    }

    /**
     * Returns the value of the first listed key that is finite and above zero. Non-numeric values
     * become NaN and are skipped.
     */
    private fun extractPositiveDouble(obj: JSONObject, vararg keys: String): Double? {
        for (key in keys) {
            if (!obj.has(key)) continue
            val value = obj.optDouble(key, Double.NaN)
            if (!value.isNaN() && value > 0 && kotlin.math.abs(value) <= Double.MAX_VALUE) {
                return value
            }
        }
        return null
    }

    /**
     * Same search as above, except that zero is also accepted.
     */
    private fun extractNonNegativeDouble(obj: JSONObject, vararg keys: String): Double? {
        for (key in keys) {
            if (!obj.has(key)) continue
            val value = obj.optDouble(key, Double.NaN)
            if (!value.isNaN() && value >= 0 && kotlin.math.abs(value) <= Double.MAX_VALUE) {
                return value
            }
        }
        return null
    }
}
