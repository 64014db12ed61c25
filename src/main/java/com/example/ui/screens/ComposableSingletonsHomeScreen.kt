/*
 * Holds fixed composable content blocks for a home screen: search and refresh icons, a close icon
 * for clearing a category, the row content of a retry button and a server-settings label. Each
 * block is a singleton val, so the same lambda instance is reused on every composition. Colours
 * come from MaterialTheme at composition time unless left to the caller's defaults.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

object HomeScreenSingletons {
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "Search movies",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * Both icon-only actions carry content descriptions so screen readers can name them.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    /**
     * At 18.dp this icon is smaller than the Material3 default of 24.dp, so it fits beside
     * chip-sized text.
     */
    internal val clearCategoryIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Clear category",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * No tint is set, so the icon takes the content colour of its enclosing container. The null
     * description avoids announcing the action twice, since the "Retry" text already names it.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text("Retry", fontWeight = FontWeight.Bold)
    }

    /**
     * It holds only a Text, but the RowScope receiver lets it fill a slot typed for row content.
     */
    internal val serverSettingsLabel: @Composable RowScope.() -> Unit = {
        Text("Server Settings", fontWeight = FontWeight.SemiBold)
    }
}
