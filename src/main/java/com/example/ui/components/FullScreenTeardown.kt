/*
 * Cleanup run when the full-screen player's DisposableEffect ends. It first flushes watch progress
 * through flushWatchState with the shared telemetry and episode states. Then it restores the
 * activity's original orientation, lets content fit the system windows again and shows the system
 * bars. The state holders are shared with the player, so this object must be created with the same
 * instances the player updates.
 */
package com.example.ui.components

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class FullScreenTeardown(
    private val activity: Activity?,
    private val originalOrientation: Int,
    private val isTrailer: Boolean,
    private val hasRealTelemetry: MutableState<Boolean>,
    private val liveTotalSec: MutableIntState,
    private val latestProgressCallback: State<(Int, Int, Int, Int) -> Unit>,
    private val currentSeason: MutableIntState,
    private val currentEpisode: MutableIntState,
    private val markedWatchedInSession: MutableState<Boolean>,
    private val liveWatchedSec: MutableIntState,
    private val lastSavedTelemetrySec: MutableIntState,
    private val pendingFallbackSeconds: MutableIntState
) : DisposableEffectResult {
    @Suppress("DEPRECATION")
    override fun dispose() {
        // The states are passed as holders, so flushWatchState reads their values at disposal time
        // rather than when this object was built.
        flushWatchState(
            isTrailer,
            hasRealTelemetry,
            liveTotalSec,
            latestProgressCallback,
            currentSeason,
            currentEpisode,
            markedWatchedInSession,
            liveWatchedSec,
            lastSavedTelemetrySec,
            pendingFallbackSeconds,
            false
        )
        // With a null activity, restoring the orientation and the window is skipped; only the
        // flush runs.
        activity?.requestedOrientation = originalOrientation
        // setDecorFitsSystemWindows(true) makes system insets apply to content again, and showing
        // the bars makes them visible if full screen had hidden them.
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
