/*
 * Holds prebuilt composable content blocks for the movie detail screen: icon-only buttons (back,
 * cast, close, download), a play-trailer row, a retry row, a divider and a now-playing banner.
 * Each block is built once when the object is first accessed and is kept in a field, so every
 * caller reuses the same instance. The blocks keep no state and do not depend on one another.
 * The RowScope and ColumnScope blocks fit only a Row or Column content slot; the others fit any
 * composable slot.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Theaters
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object MovieDetailScreenSingletons {
    /**
     * White back arrow fixed at 20dp.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier =  Modifier.size(20.dp),
            tint =
                Color.White
        )
    }

    /**
     * White cast icon, drawn 2dp smaller than the back and close icons.
     */
    internal val castIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Cast,
            contentDescription = "Cast",
            modifier =  Modifier.size(18.dp),
            tint =
                Color.White
        )
    }

    /**
     * White close icon at 20dp, the same size as the first back arrow.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            modifier =  Modifier.size(20.dp),
            tint =
                Color.White
        )
    }

    /**
     * Button-style row content: the play icon has a null contentDescription because the text
     * beside it already names the action, and an 8dp spacer keeps the icon apart from that text.
     */
    internal val playTrailerLabel: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Filled.PlayArrow,
                contentDescription = null,
                modifier =  Modifier.size(20.dp),
                tint =
                    Color.White
            )
            Spacer( Modifier.width(8.dp))
            Text(
                "Play Official Trailer",
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold
            )
    }

    /**
     * A 1dp divider whose color is given as a packed ARGB literal.
     */
    internal val divider: @Composable () -> Unit = {
        HorizontalDivider(
            thickness = 1.dp,
            color = Color(0xFF26262A)
        )
    }

    /**
     * Unlike the first back arrow, this one has no size modifier, so the Icon default size
     * applies; tint is still white.
     */
    internal val errorBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint =
                Color.White
        )
    }

    // Retry button content; the icon uses the default tint
    internal val retryLabel: @Composable RowScope.() -> Unit = {
            // There is no tint argument here, unlike every other icon in this object, which sets
            // white or an explicit color.
            Icon(
                imageVector = Icons.Filled.Refresh,
                contentDescription = null,
                modifier =  Modifier.size(18.dp)
            )
            Spacer( Modifier.width(8.dp))
            Text("Retry", fontWeight = FontWeight.Bold)
    }

    /**
     * Download icon at 19dp, between the 18dp and 20dp icons used elsewhere.
     */
    internal val downloadEpisodeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = "Download Episode",
            modifier =  Modifier.size(19.dp),
            tint =
                Color.White
        )
    }

    /**
     * Banner content that needs a ColumnScope receiver; the Row inside it pads by 12dp and centers
     * the 24dp icon vertically against the two stacked text lines.
     */
    internal val nowInTheatersBanner: @Composable ColumnScope.() -> Unit = {
            Row(
                modifier =  Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.Theaters,
                    contentDescription = null,
                    modifier =  Modifier.size(24.dp),
                    tint =
                        Color(0xFFFF5722)
                )
                // A 10dp gap separates the icon from the text column.
                Spacer( Modifier.width(10.dp))
                Column {
                    Text(
                        "🍿 Now Playing in Theaters",
                        color =
                            Color(0xFFFFCC80),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The secondary line uses white at 0.8 alpha and a smaller 11sp size, so it
                    // reads below the 13sp bold headline.
                    Text(
                        "Screening in cinemas worldwide. Check BookMyShow or box office.",
                        color =
                            Color.White.copy(alpha = 0.8f),
                        fontSize = 11.sp
                    )
                }
            }
    }
}
