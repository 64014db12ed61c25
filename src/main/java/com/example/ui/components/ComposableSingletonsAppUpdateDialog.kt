/*
 * Holds fixed composable lambdas as fields of one object, so callers pass the same stored instance
 * rather than building a new lambda. Most have a RowScope receiver and can only run inside a
 * Row-based content slot, which places their children side by side in the order written. The two
 * lambdas without a receiver can fill any composable slot. None takes parameters or reads state,
 * so each always draws the same text and icons.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.InstallMobile
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared button contents and text-field labels used by the update dialogs.
 */
internal object AppUpdateDialogSingletons {

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    internal val okLabel: @Composable RowScope.() -> Unit = {
        Text("OK", fontWeight = FontWeight.Bold)
    }

    internal val laterLabel: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    /**
     * The icon's null contentDescription leaves it out of accessibility output, so the text alone
     * describes the action; 18.dp icon plus 6.dp gap puts the label 24.dp in.
     */
    internal val updateNowLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CloudDownload, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Update Now", fontWeight = FontWeight.Bold)
    }

    internal val hideLabel: @Composable RowScope.() -> Unit = {
        Text("Hide")
    }

    internal val allowAndInstallLabel: @Composable RowScope.() -> Unit = {
        Text("Allow & Install", fontWeight = FontWeight.Bold)
    }

    /**
     * Same layout as the download entry, an 18.dp icon plus 6.dp spacer, giving 24.dp before the
     * label.
     */
    internal val installUpdateLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.InstallMobile, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Install Update", fontWeight = FontWeight.Bold)
    }

    internal val uninstallOldBuildLabel: @Composable RowScope.() -> Unit = {
        Text("Uninstall Old Build", fontWeight = FontWeight.Bold)
    }

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Retry", fontWeight = FontWeight.Bold)
    }

    // Label of the update server URL field.
    internal val updateServerUrlLabel: @Composable () -> Unit = {
        Text("Update Server URL")
    }

    // Placeholder of the update server URL field.
    internal val updateServerUrlPlaceholder: @Composable () -> Unit = {
        Text("https://updates.example/")
    }

    /**
     * The smaller 16.dp icon with a 6.dp gap gives 22.dp before the label, which is not bold.
     */
    internal val saveUrlLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Save, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Save URL")
    }

    /**
     * The gap here is 4.dp, so the label starts at 20.dp, 2.dp sooner than in the save entry.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Reset")
    }
}
