/*
 * Holds three ready-made composable lambdas, each drawing one white Material icon at a fixed size
 * with an accessibility label for a player control. None of them reads parameters or state, so
 * each value is built once when the object loads and the same instance is reused at every call
 * site.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object FullScreenMoviePlayerSingletons {

    /**
     * The auto-mirrored back arrow flips in right-to-left layouts, though its label describes
     * closing the player.
     */
    internal val closePlayerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Close Player",
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }

    internal val reloadPlayerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Reload Player",
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
    }
}
