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

    /**
     * Identical Text("Close") content also appears in a second field further down; the two are
     * separate instances.
     */
    internal val `lambda$1902376891`: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    internal val `lambda$2045325044`: @Composable RowScope.() -> Unit = {
        Text("OK", fontWeight = FontWeight.Bold)
    }

    /**
     * This is one of four fields with identical Later content; each is its own instance, so
     * editing one leaves the others unchanged.
     */
    internal val `lambda$_708186284`: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    /**
     * The icon's null contentDescription leaves it out of accessibility output, so the text alone
     * describes the action; 18.dp icon plus 6.dp gap puts the label 24.dp in.
     */
    internal val `lambda$302499665`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CloudDownload, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Update Now", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_407267143`: @Composable RowScope.() -> Unit = {
        Text("Hide")
    }

    internal val `lambda$123930303`: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    internal val `lambda$730518396`: @Composable RowScope.() -> Unit = {
        Text("Allow & Install", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$910280960`: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    /**
     * Same layout as the download entry, an 18.dp icon plus 6.dp spacer, giving 24.dp before the
     * label.
     */
    internal val `lambda$1516869053`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.InstallMobile, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
        Text("Install Update", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$1696631617`: @Composable RowScope.() -> Unit = {
        Text("Later")
    }

    internal val `lambda$_1991747586`: @Composable RowScope.() -> Unit = {
        Text("Uninstall Old Build", fontWeight = FontWeight.Bold)
    }

    internal val `lambda$_1811985022`: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    internal val `lambda$_309132627`: @Composable RowScope.() -> Unit = {
        Text("Retry", fontWeight = FontWeight.Bold)
    }

    // Label of the update server URL field.
    internal val `lambda$1255530042`: @Composable () -> Unit = {
        Text("Update Server URL")
    }

    // Placeholder of the update server URL field.
    internal val `lambda$_486693799`: @Composable () -> Unit = {
        Text("https://updates.example/")
    }

    /**
     * The smaller 16.dp icon with a 6.dp gap gives 22.dp before the label, which is not bold.
     */
    internal val `lambda$1697282351`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Save, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text("Save URL")
    }

    /**
     * The gap here is 4.dp, so the label starts at 20.dp, 2.dp sooner than in the save entry.
     */
    internal val `lambda$1304912742`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Reset")
    }
}
