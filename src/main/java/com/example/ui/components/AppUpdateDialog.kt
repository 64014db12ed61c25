/*
 * The app update dialog, shown over everything while AppUpdateUiState.showDialog is set: one dialog
 * per AppUpdatePhase with the buttons that phase offers. Install permission is asked for through
 * the unknown-sources settings screen and checked again when the app resumes; a ready APK is
 * checked against the installed app once more before the installer is launched.
 */
package com.example.ui.components

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.local.CacheStats
import com.example.update.ApkInstallCompatibility
import com.example.update.AppUpdateManifest
import com.example.update.AppUpdatePhase
import com.example.update.AppUpdateUiState
import java.io.File
import com.example.ui.components.AppUpdateDialogSingletons as Pieces

/**
 * Renders the current AppUpdatePhase and turns each button press into a call on one of the given
 * callbacks; it holds no state of its own beyond the resume observer. The observer is registered
 * before the visibility check and reports a granted permission with the waiting manifest and APK.
 * One when over the phase gives the title and body, and two more give the confirm and dismiss
 * buttons. Available, and Failed with a manifest, lead to onDownloadAndInstallClick;
 * ReadyToInstall goes through the local install check; SignatureConflict opens the uninstall
 * intent. Every Close, Hide, OK and Later button calls onDismiss.
 */
@Composable
fun AppUpdateDialog(
    uiState: AppUpdateUiState,
    canInstallPackages: () -> Boolean,
    createUnknownSourcesSettingsIntent: () -> Intent,
    createInstallIntent: (File) -> Intent,
    verifyApkCompatibility: (File) -> ApkInstallCompatibility,
    createUninstallCurrentIntent: () -> Intent,
    onDownloadAndInstallClick: (AppUpdateManifest) -> Unit,
    onPermissionGranted: (AppUpdateManifest, File) -> Unit,
    onSignatureConflictResolved: (AppUpdateManifest, File, String, String) -> Unit,
    onLaunchFailed: (String, AppUpdateManifest) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val phase = uiState.phase
    // Back from the unknown-sources settings: a granted permission moves the phase on.
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is created once per lifecycleOwner. Reading the phase through this state gives
    // it the latest value on each resume, not the value from the composition that created it.
    val currentPhase = rememberUpdatedState(phase)
    // Keyed on lifecycleOwner, so the observer is added once and is replaced only when the owner
    // changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val waiting = currentPhase.value
            // Fires on every resume but acts only while the phase still waits for permission and
            // canInstallPackages now returns true; coming back from settings without granting
            // leaves the phase unchanged.
            if (event == Lifecycle.Event.ON_RESUME && waiting is AppUpdatePhase.NeedsInstallPermission && canInstallPackages()) {
                onPermissionGranted(waiting.manifest, waiting.apkFile)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // DisposableEffect must end with a DisposableEffectResult; this call supplies it, and
        // Compose runs its disposal when lifecycleOwner changes or the dialog leaves composition.
        AppUpdateDialogDisposable(lifecycleOwner, observer)
    }
    // Placed after the effect, so the observer stays registered while the dialog is hidden; a
    // permission granted after the user dismissed the dialog still reaches onPermissionGranted.
    if (!uiState.showDialog || phase is AppUpdatePhase.Idle) return

    // Checks the downloaded APK before launching it: only SignatureConflict diverts to
    // onSignatureConflictResolved, passing both hashes, and every other result starts the
    // installer.
    fun install(manifest: AppUpdateManifest, apk: File) {
        when (val check = verifyApkCompatibility(apk)) {
            is ApkInstallCompatibility.SignatureConflict ->
                onSignatureConflictResolved(manifest, apk, check.installedSha256, check.downloadedSha256)
            else -> try {
                context.startActivity(createInstallIntent(apk))
            } catch (e: Exception) {
                // A failed launch, for example when no activity handles the install intent, is
                // reported with the exception's message, or with this fallback text when the
                // message is null.
                onLaunchFailed(e.localizedMessage ?: "Could not open the installer.", manifest)
            }
        }
    }

    // Idle is listed only to make the when complete; the return above means its empty strings are
    // never shown.
    val (title, body) = when (phase) {
        is AppUpdatePhase.Checking -> "Checking for updates" to (uiState.statusMessage ?: "")
        is AppUpdatePhase.UpToDate -> "You're up to date" to "Version ${phase.currentVersionName} (${phase.currentVersionCode}) is the latest."
        is AppUpdatePhase.Available -> "Update v${phase.manifest.latestVersionName} available" to
            "${phase.manifest.releaseNotes}\n\nSize: ${CacheStats.formatBytes(phase.manifest.apkSizeBytes)}"
        is AppUpdatePhase.Downloading -> "Downloading v${phase.manifest.latestVersionName}" to
            "${phase.progressPercent}% · ${CacheStats.formatBytes(phase.downloadedBytes)} of ${CacheStats.formatBytes(phase.totalBytes)}"
        is AppUpdatePhase.NeedsInstallPermission -> "Allow installs" to "Allow this app to install updates, then return here."
        is AppUpdatePhase.ReadyToInstall -> "Ready to install" to (uiState.statusMessage ?: "")
        is AppUpdatePhase.SignatureConflict -> "Signing key mismatch" to
            "The installed build is signed with another key. Uninstall it once, then install the update."
        is AppUpdatePhase.Failed -> "Update failed" to phase.message
        is AppUpdatePhase.Idle -> "" to ""
    }
    // onDismissRequest is onDismiss in every phase; forceUpdate only removes the Later button of
    // Available.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("update_dialog"),
        title = { Text(title, modifier = Modifier.testTag("update_dialog_title")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(body)
                // The bar takes a fraction: progressPercent 40 gives 0.4, a bar 40 percent full.
                if (phase is AppUpdatePhase.Downloading) LinearProgressIndicator(progress = { phase.progressPercent / 100f })
            }
        },
        confirmButton = {
            when (phase) {
                is AppUpdatePhase.Checking -> TextButton(onClick = onDismiss, content = Pieces.closeLabel)
                is AppUpdatePhase.UpToDate -> TextButton(onClick = onDismiss, content = Pieces.okLabel)
                is AppUpdatePhase.Available -> Button(onClick = { onDownloadAndInstallClick(phase.manifest) },
                    modifier = Modifier.testTag("update_now"), content = Pieces.updateNowLabel)
                is AppUpdatePhase.Downloading -> TextButton(onClick = onDismiss, content = Pieces.hideLabel)
                is AppUpdatePhase.NeedsInstallPermission -> Button(onClick = { context.startActivity(createUnknownSourcesSettingsIntent()) },
                    modifier = Modifier.testTag("update_allow"), content = Pieces.allowAndInstallLabel)
                is AppUpdatePhase.ReadyToInstall -> Button(onClick = { install(phase.manifest, phase.apkFile) },
                    modifier = Modifier.testTag("update_install"), content = Pieces.installUpdateLabel)
                is AppUpdatePhase.SignatureConflict -> Button(onClick = { context.startActivity(createUninstallCurrentIntent()) },
                    content = Pieces.uninstallOldBuildLabel)
                is AppUpdatePhase.Failed -> {
                    // Copied into a local so the null check carries into the onClick lambda; with
                    // a manifest the dialog offers Retry, which restarts the download, and without
                    // one it offers only Close.
                    val manifest = phase.manifest
                    if (manifest != null) Button(onClick = { onDownloadAndInstallClick(manifest) }, content = Pieces.retryLabel)
                    else TextButton(onClick = onDismiss, content = Pieces.closeLabel)
                }
                is AppUpdatePhase.Idle -> Unit
            }
        },
        dismissButton = {
            when (phase) {
                is AppUpdatePhase.Available -> if (!phase.manifest.forceUpdate) TextButton(onClick = onDismiss, content = Pieces.laterLabel)
                is AppUpdatePhase.NeedsInstallPermission -> TextButton(onClick = onDismiss, content = Pieces.laterLabel)
                is AppUpdatePhase.ReadyToInstall -> TextButton(onClick = onDismiss, content = Pieces.laterLabel)
                is AppUpdatePhase.SignatureConflict -> TextButton(onClick = onDismiss, content = Pieces.laterLabel)
                is AppUpdatePhase.Failed -> if (phase.manifest != null) TextButton(onClick = onDismiss, content = Pieces.closeLabel)
                else -> Unit
            }
        }
    )
}
