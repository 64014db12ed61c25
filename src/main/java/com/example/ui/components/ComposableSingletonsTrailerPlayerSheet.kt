/*
 * Supplies three shared row-scoped composable lambdas for a trailer sheet: a fullscreen-play
 * label, and share and copy-link icons. All take RowScope receivers, so callers must place them in
 * Row-based slots. With no captured state, each value is built once and reused.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object TrailerPlayerSheetSingletons {

    /**
     * The icon has a null description because the text beside it names the action. The 8 dp spacer
     * separates the icon from the label.
     */
    internal val playFullscreenTrailerLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Play Fullscreen Trailer",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The tint is read from MaterialTheme.colorScheme.onSurface during composition, so it follows
     * the active light or dark scheme instead of a fixed color.
     */
    internal val shareTrailerIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = "Share trailer",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val copyLinkIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.ContentCopy,
            contentDescription = "Copy link",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }
}
