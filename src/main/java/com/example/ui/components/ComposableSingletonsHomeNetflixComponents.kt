/*
 * Holds three stateless composable slot lambdas for home-screen controls: a row with a play icon
 * and a heavy "Play Now" label, an info icon, and a close icon for a categories panel. Each value
 * is created once and shared, since nothing in it depends on inputs.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object HomeNetflixComponentsSingletons {

    /**
     * The RowScope receiver means this must run inside a Row, such as a Button's content. The icon
     * has a null description because the text beside it already announces the action.
     */
    internal val playNowLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Play Now",
            fontSize = 14.sp,
            fontWeight = FontWeight.Black
        )
    }

    /**
     * With no size modifier the icon takes Icon's default size, and the white tint ignores the
     * theme.
     */
    internal val detailsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Info,
            contentDescription = "Details",
            tint = Color.White
        )
    }

    internal val closeCategoriesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close categories",
            tint = Color.White
        )
    }
}
