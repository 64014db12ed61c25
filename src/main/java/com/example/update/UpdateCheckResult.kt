/*
 * Holds one update-check outcome: an available or current manifest, or an error message.
 */
package com.example.update

sealed interface UpdateCheckResult {
    data class UpdateAvailable(val manifest: AppUpdateManifest) : UpdateCheckResult
    data class UpToDate(val manifest: AppUpdateManifest) : UpdateCheckResult
    data class Error(val message: String) : UpdateCheckResult
}
