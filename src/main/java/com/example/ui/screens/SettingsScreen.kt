/*
 * The settings page, shown as an overlay from the browse headers and as the Settings tab: the
 * account (name, public id, guest days left; sign in or out), the theme, the website server URL
 * (save pings it and shows the status line; reset), cache statistics and clearing, clearing the
 * watch history, the update server URL, the automatic update switches and a check for updates.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.BuildConfig
import com.example.ui.components.AppUpdateDialogSingletons
import com.example.ui.viewmodel.MovieViewModel
import com.example.ui.viewmodel.ThemeMode

@Composable
fun SettingsScreen(viewModel: MovieViewModel, onBack: () -> Unit, onSignInClick: () -> Unit) {
    val session by viewModel.userSession.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val serverUrl by viewModel.serverBaseUrl.collectAsState()
    val serverStatus by viewModel.serverTestStatus.collectAsState()
    val cacheStats by viewModel.cacheStats.collectAsState()
    val updateUrl by viewModel.updateServerUrl.collectAsState()
    val updateState by viewModel.updateUiState.collectAsState()
    val autoCheck by viewModel.autoCheckUpdates.collectAsState()
    val autoDownload by viewModel.autoDownloadUpdates.collectAsState()
    var serverInput by remember(serverUrl) { mutableStateOf(serverUrl) }
    var updateInput by remember(updateUrl) { mutableStateOf(updateUrl) }

    LaunchedEffect(Unit) { viewModel.refreshCacheStats() }
    BackHandler(onBack = onBack)

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(16.dp)
            .testTag("settings_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, modifier = Modifier.testTag("settings_back"), content = AuthScreenSingletons.backIcon)
            Text("Settings", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        }
        Section("Account") {
            if (session.isSignedIn) {
                Text("${session.displayName} · ${session.publicId}", modifier = Modifier.testTag("settings_account"))
                if (session.isGuest) Text("Guest ID · ${session.daysRemaining ?: 0} days left")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onSignInClick, modifier = Modifier.testTag("settings_sign_in")) { Text("Sign in to an account") }
                    TextButton(onClick = { viewModel.signOutUser() }, modifier = Modifier.testTag("settings_sign_out")) { Text("Sign out") }
                }
            } else {
                Button(onClick = onSignInClick, modifier = Modifier.testTag("settings_sign_in")) { Text("Sign in") }
            }
        }
        Section("Theme") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeMode.values().forEach { mode ->
                    FilterChip(selected = themeMode == mode, onClick = { viewModel.setThemeMode(mode) },
                        label = { Text(mode.name.lowercase().replaceFirstChar { it.uppercase() }) }, modifier = Modifier.testTag("settings_theme_${mode.name}"))
                }
            }
        }
        Section("Website server") {
            OutlinedTextField(serverInput, { serverInput = it }, label = { Text("Website server URL") }, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("settings_server_url"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.saveServerBaseUrl(serverInput) }, modifier = Modifier.testTag("settings_server_save"),
                    content = AppUpdateDialogSingletons.saveUrlLabel)
                OutlinedButton(onClick = { viewModel.resetDefaultServerUrl() }, modifier = Modifier.testTag("settings_server_reset"),
                    content = AppUpdateDialogSingletons.resetLabel)
            }
            serverStatus?.let { Text(it, modifier = Modifier.testTag("settings_server_status")) }
        }
        Section("Storage") {
            Text(cacheStats.formattedSummary(), modifier = Modifier.testTag("settings_cache_stats"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { viewModel.clearAppCache() }, modifier = Modifier.testTag("settings_clear_cache")) { Text("Clear cache") }
                OutlinedButton(onClick = { viewModel.clearAllWatchHistory() }, modifier = Modifier.testTag("settings_clear_history")) { Text("Clear watch history") }
            }
        }
        Section("App updates · v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})") {
            OutlinedTextField(updateInput, { updateInput = it }, label = AppUpdateDialogSingletons.updateServerUrlLabel,
                placeholder = AppUpdateDialogSingletons.updateServerUrlPlaceholder, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("settings_update_url"))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { viewModel.saveUpdateServerUrl(updateInput) }, modifier = Modifier.testTag("settings_update_save"),
                    content = AppUpdateDialogSingletons.saveUrlLabel)
                OutlinedButton(onClick = { viewModel.resetDefaultUpdateServerUrl() }, content = AppUpdateDialogSingletons.resetLabel)
            }
            updateState.statusMessage?.let { Text(it, modifier = Modifier.testTag("settings_update_status")) }
            SwitchRow("Check for updates automatically", autoCheck, "settings_auto_check") { viewModel.setAutoCheckUpdates(it) }
            SwitchRow("Download updates automatically", autoDownload, "settings_auto_download") { viewModel.setAutoDownloadUpdates(it) }
            Button(onClick = { viewModel.checkForAppUpdates(silent = false) }, modifier = Modifier.testTag("settings_check_updates")) { Text("Check for updates now") }
        }
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag(tag))
    }
}
