/*
 * Holds the screen state for in-app updates and for sign-in, keeping each piece in a
 * MutableStateFlow that the methods either replace or copy. An update runs as a single download
 * job. startAppUpdateDownload cancels any earlier job, shows progress, downloads and verifies the
 * APK through updateManager, then turns the compatibility result into a ready, needs-permission,
 * failed or signature-conflict phase. The mark methods let the caller move the phase after install
 * steps that happen elsewhere, and dismissAppUpdateDialog hides the dialog while remembering which
 * version was dismissed. Register and login show a loading state, call repository, and on success
 * reload the shared watchlist silently.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.repository.MovieRepository
import com.example.update.AppUpdateManager
import com.example.update.AppUpdateManifest
import com.example.update.AppUpdatePhase
import com.example.update.AppUpdateUiState
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var repository: MovieRepository
    /**
     * Any caller can read updateManager, but only this class can assign it.
     */
    lateinit var updateManager: AppUpdateManager
        private set

    private val _updateUiState = MutableStateFlow(AppUpdateUiState())
    private val _updateServerUrl = MutableStateFlow(updateManager.getUpdateBaseUrl())
    private val _autoCheckUpdates = MutableStateFlow(updateManager.isAutoCheckEnabled())
    private val _autoDownloadUpdates = MutableStateFlow(updateManager.isAutoDownloadEnabled())
    /**
     * Version code of the update whose dialog the user closed; it stays null until a phase that
     * carries a manifest is dismissed.
     */
    private var dismissedUpdateVersionCode: Int? = null
    /**
     * Handle to the running download, kept so that a new start can cancel it and only one download
     * runs at a time.
     */
    private var updateDownloadJob: Job? = null

    private val _authUiState = MutableStateFlow(AuthUiState())

    fun startAppUpdateDownload(
        manifest: AppUpdateManifest,
        showDialog: Boolean = true
    ) {
        // Cancelling first stops an older download from writing its progress or result over the
        // new one's state.
        updateDownloadJob?.cancel()
        // The whole state is replaced rather than copied, so phase and message from earlier runs
        // are dropped. Progress starts at 0% and 0 bytes, with the manifest's expected size as the
        // total.
        _updateUiState.value = AppUpdateUiState(
            showDialog = showDialog,
            phase = AppUpdatePhase.Downloading(
                manifest,
                0,
                0L,
                manifest.apkSizeBytes
            ),
            message = "Downloading v${manifest.latestVersionName}..."
        )
        updateDownloadJob = viewModelScope.launch {
            try {
                // Suspends until the file is downloaded and verified. Each progress callback
                // copies the current state, so the showDialog value set above is kept. For
                // example, a report of 25 gives the message "Downloading vX (25%)...".
                val apk = updateManager.downloadAndVerifyApk(
                    manifest,
                    // Progress callback: percent done, downloaded bytes, total bytes
                    onProgress = { progress, bytesDownloaded, totalBytes ->
                        _updateUiState.update { current ->
                            current.copy(
                                phase = AppUpdatePhase.Downloading(
                                    manifest,
                                    progress,
                                    bytesDownloaded,
                                    totalBytes
                                ),
                                message = "Downloading v${manifest.latestVersionName} ($progress%)..."
                            )
                        }
                    }
                )
                // Checks the downloaded APK against the installed app. Every outcome below sets
                // showDialog to true, even if the download began with the dialog hidden.
                val compatibility = updateManager.verifyApkCompatibility(apk)
                when (compatibility) {
                    com.example.update.ApkInstallCompatibility.Compatible -> {
                        // Without install permission the phase still carries the file, so the
                        // caller can request permission and then pass the same file to
                        // markInstallPermissionGranted.
                        val phase = if (updateManager.canInstallPackages()) {
                            AppUpdatePhase.ReadyToInstall(manifest, apk)
                        } else {
                            AppUpdatePhase.NeedsInstallPermission(manifest, apk)
                        }
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = phase,
                            message = "v${manifest.latestVersionName} downloaded & SHA-256 verified."
                        )
                    }
                    is com.example.update.ApkInstallCompatibility.PackageConflict -> {
                        val msg = "Package mismatch (${compatibility.downloadedPackage} vs ${compatibility.installedPackage})."
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.Failed(msg, manifest),
                            message = "Error: $msg"
                        )
                    }
                    is com.example.update.ApkInstallCompatibility.DowngradeConflict -> {
                        val msg = "Downloaded build (${compatibility.downloadedVersionCode}) is older than installed build (${compatibility.installedVersionCode})."
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.Failed(msg, manifest),
                            message = "Error: $msg"
                        )
                    }
                    is com.example.update.ApkInstallCompatibility.SignatureConflict -> {
                        // Both signing hashes are kept in the phase so the dialog can show how the
                        // installed build and the downloaded build differ.
                        _updateUiState.value = AppUpdateUiState(
                            showDialog = true,
                            phase = AppUpdatePhase.SignatureConflict(
                                manifest = manifest,
                                apkFile = apk,
                                installedSha256 = compatibility.installedSha256,
                                downloadedSha256 = compatibility.downloadedSha256
                            ),
                            message = "Signing key mismatch detected — uninstall older build once."
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Coroutine cancellation arrives as this exception type, and rethrowing it lets a
                // cancelled job end quietly. Without this catch, the Exception branch would catch
                // the cancellation and show a Failed dialog after a newer start or after the
                // ViewModel is cleared.
                throw e
            } catch (e: Exception) {
                // Any other download, verification or check error becomes a Failed phase that
                // still holds the manifest, so a retry has what it needs.
                val msg = e.localizedMessage ?: "Failed to download APK."
                _updateUiState.value = AppUpdateUiState(
                    showDialog = true,
                    phase = AppUpdatePhase.Failed(message = msg, manifest = manifest),
                    message = "Error: $msg"
                )
            }
        }
    }

    fun markInstallPermissionGranted(manifest: AppUpdateManifest, apkFile: File) {
        // Copies the current state, so fields other than these three keep their values.
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.ReadyToInstall(manifest, apkFile),
                message = "Installing Filmo v${manifest.latestVersionName}..."
            )
        }
    }

    /**
     * Sets the same phase and message as the signature branch of the download, for a conflict that
     * the caller finds later in the install flow.
     */
    fun markSignatureConflict(manifest: AppUpdateManifest, apkFile: File, installedSha256: String, downloadedSha256: String) {
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.SignatureConflict(
                    manifest = manifest,
                    apkFile = apkFile,
                    installedSha256 = installedSha256,
                    downloadedSha256 = downloadedSha256
                ),
                message = "Signing key mismatch detected — uninstall older build once."
            )
        }
    }

    fun markInstallLaunchFailed(message: String, manifest: AppUpdateManifest) {
        // Turns an install launch error into the same Failed phase that download errors use,
        // keeping the manifest so the user can retry.
        _updateUiState.update { current ->
            current.copy(
                showDialog = true,
                phase = AppUpdatePhase.Failed(message = message, manifest = manifest),
                message = "Error: $message"
            )
        }
    }

    fun dismissAppUpdateDialog() {
        // Only phases that carry a manifest give a version code. Any other phase, such as Failed,
        // leaves the code dismissed earlier unchanged.
        val currentVersionCode = when (val phase = _updateUiState.value.phase) {
            is AppUpdatePhase.Available -> phase.manifest.latestVersionCode
            is AppUpdatePhase.Downloading -> phase.manifest.latestVersionCode
            is AppUpdatePhase.NeedsInstallPermission -> phase.manifest.latestVersionCode
            is AppUpdatePhase.ReadyToInstall -> phase.manifest.latestVersionCode
            is AppUpdatePhase.SignatureConflict -> phase.manifest.latestVersionCode
            else -> null
        }
        if (currentVersionCode != null) {
            dismissedUpdateVersionCode = currentVersionCode
        }
        // Only hides the dialog; phase and message stay, so the dialog can reopen in the same
        // state.
        _updateUiState.update { it.copy(showDialog = false) }
    }

    fun setAutoCheckUpdates(enabled: Boolean) {
        // The manager stores the setting first, then the flow mirrors it, so the screen never
        // shows a value that was not stored.
        updateManager.setAutoCheckEnabled(enabled)
        _autoCheckUpdates.value = enabled
    }

    fun setAutoDownloadUpdates(enabled: Boolean) {
        updateManager.setAutoDownloadEnabled(enabled)
        _autoDownloadUpdates.value = enabled
    }

    fun saveUpdateServerUrl(rawUrl: String) {
        // setUpdateBaseUrl reports whether it accepted the input. On success the flow reads the
        // stored URL back instead of using rawUrl, so it shows exactly what the manager kept.
        val saved = updateManager.setUpdateBaseUrl(rawUrl)
        if (saved) {
            _updateServerUrl.value = updateManager.getUpdateBaseUrl()
            // Changing the server starts an immediate check that is not silent, so the result
            // shows without waiting for an automatic check.
            checkForAppUpdates(silent = false)
        } else {
            // When the URL is rejected only the message changes; the stored URL and its flow stay
            // as they were.
            _updateUiState.update { it.copy(message = "Error: Enter a valid https:// update URL.") }
        }
    }

    fun resetDefaultUpdateServerUrl() {
        // The manager returns the default it restored, and that one value feeds both the flow and
        // the message.
        val resetUrl = updateManager.resetDefaultUpdateBaseUrl()
        _updateServerUrl.value = resetUrl
        _updateUiState.update { it.copy(message = "Reset update server to $resetUrl") }
    }

    fun registerUser(displayName: String, email: String, password: String) {
        // Replacing the whole state clears any earlier error or message while the request is
        // running.
        _authUiState.value = AuthUiState(isLoading = true)
        viewModelScope.launch {
            try {
                val response = repository.registerUser(displayName, email, password)
                // Success needs both ok and a non-null user. A response with ok but no user is
                // treated as a failure, showing the server's error or the fallback text.
                if (response.ok && response.user != null) {
                    val user = response.user
                    _authUiState.value = AuthUiState(
                        isLoading = false,
                        message = response.message ?: "Welcome, ${user.displayName}!"
                    )
                    // Reloads the shared watchlist silently once the new account is active.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = response.error ?: "Could not create account."
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled request does not show up as a connection error.
                throw e
            } catch (e: Exception) {
                _authUiState.value = AuthUiState(
                    isLoading = false,
                    errorMessage = e.localizedMessage ?: "Unable to connect to server."
                )
            }
        }
    }

    fun loginUser(identifier: String, password: String) {
        _authUiState.value = AuthUiState(isLoading = true)
        viewModelScope.launch {
            try {
                val response = repository.loginUser(identifier, password)
                // Uses the same success rule as registration: ok alone is not enough without a
                // user.
                if (response.ok && response.user != null) {
                    _authUiState.value = AuthUiState(
                        isLoading = false,
                        message = response.message ?: "Signed in!"
                    )
                    // After sign-in, reloads the watchlist silently so that it matches the
                    // signed-in account.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        isLoading = false,
                        errorMessage = response.error ?: "Invalid credentials."
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A network or parsing failure clears the loading state and shows the exception
                // text, or a generic connection message if there is none.
                _authUiState.value = AuthUiState(
                    isLoading = false,
                    errorMessage = e.localizedMessage ?: "Unable to connect to server."
                )
            }
        }
    }

}

// UI state for auth screens
data class AuthUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val message: String? = null
)
