/*
 * Models each step of an app update as a sealed set of states, so a `when` over AppUpdatePhase
 * must cover every case. States after Available keep the manifest, and states holding an apkFile
 * point to the downloaded package.
 */
package com.example.update

import java.io.File

sealed interface AppUpdatePhase {
    data object Idle : AppUpdatePhase
    data object Checking : AppUpdatePhase
    data class Available(val manifest: AppUpdateManifest) : AppUpdatePhase
    data class Downloading(
        val manifest: AppUpdateManifest,
        val progressPercent: Int,
        val downloadedBytes: Long,
        val totalBytes: Long,
    ) : AppUpdatePhase
    data class ReadyToInstall(
        val manifest: AppUpdateManifest,
        val apkFile: File,
    ) : AppUpdatePhase
    /**
     * Keeps both SHA-256 strings so the installed and downloaded values can be reported side by
     * side.
     */
    data class SignatureConflict(
        val manifest: AppUpdateManifest,
        val apkFile: File,
        val installedSha256: String,
        val downloadedSha256: String,
    ) : AppUpdatePhase
    data class NeedsInstallPermission(
        val manifest: AppUpdateManifest,
        val apkFile: File,
    ) : AppUpdatePhase
    data class UpToDate(
        val currentVersionName: String,
        val currentVersionCode: Int,
    ) : AppUpdatePhase
    data class Failed(
        val message: String,
        val manifest: AppUpdateManifest? = null,
    ) : AppUpdatePhase
}
