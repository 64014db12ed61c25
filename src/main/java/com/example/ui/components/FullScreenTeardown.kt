/*
 * Cleanup run when the full-screen player's DisposableEffect ends. It first flushes watch progress
 * through the player's flushWatchState. Then it restores the activity's original orientation, lets
 * content fit the system windows again and shows the system bars.
 */
package com.example.ui.components

import android.app.Activity

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

internal class FullScreenTeardown(
    private val activity: Activity?,
    private val originalOrientation: Int,
    private val flushWatchState: () -> Unit
) : DisposableEffectResult {
    @Suppress("DEPRECATION")
    override fun dispose() {
        // The player's own flush reads its state holders at disposal time.
        flushWatchState()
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
