/*
 * The sign-in page, the settings page and the update dialog with the real view model on the stub
 * server: registering lands signed in, an empty email and a wrong password show their errors,
 * guests sign in; the theme, the server URL (bad and good), clearing the cache; and the update
 * dialog going from Available to Ready to install against the stub's update server.
 */
package com.example.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.StubServer
import com.example.awaitUntil
import com.example.screenshot
import com.example.stubViewModel
import com.example.ui.components.AppUpdateDialog
import com.example.ui.theme.CineHubTheme
import com.example.ui.viewmodel.ThemeMode
import com.example.update.AppUpdatePhase
import com.example.waitForTag
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val vm = stubViewModel()

    @Test fun registerLogInErrorsAndGuest() {
        compose.setContent { CineHubTheme { AuthScreen(vm, signInMode = false, onBack = {}) } }
        compose.screenshot("auth_screen")
        compose.onNodeWithTag("auth_tab_register").performClick()
        compose.onNodeWithTag("auth_name").performTextInput("Ann")
        compose.onNodeWithTag("auth_password").performTextInput("secret1")
        compose.onNodeWithTag("auth_submit").performScrollTo().performClick()
        compose.waitForTag("auth_error")
        compose.onNodeWithText("Name, email and password are required.").assertExists()

        val email = "ann${System.nanoTime()}@example.org"
        compose.onNodeWithTag("auth_identifier").performTextInput(email)
        compose.onNodeWithTag("auth_submit").performScrollTo().performClick()
        awaitUntil { vm.userSession.value.isSignedIn && !vm.userSession.value.isGuest }

        runBlocking { vm.repository.signOutUser() }
        compose.onNodeWithTag("auth_tab_login").performClick()
        compose.onNodeWithTag("auth_password").performTextReplacement("wrong1")
        compose.onNodeWithTag("auth_submit").performScrollTo().performClick()
        compose.waitForTag("auth_error")
        compose.onNodeWithText("Wrong email / ID or password.").assertExists()

        compose.onNodeWithTag("auth_guest").performScrollTo().performClick()
        awaitUntil { vm.userSession.value.isSignedIn && vm.userSession.value.isGuest }
    }

    @Test fun settingsStoreTheThemeCheckTheServerAndClearTheCache() {
        compose.setContent { CineHubTheme { SettingsScreen(vm, {}, {}) } }
        compose.screenshot("settings_screen")
        compose.onNodeWithTag("settings_theme_LIGHT").performScrollTo().performClick()
        assertEquals(ThemeMode.LIGHT, vm.themeMode.value)

        // The cache is cleared once the start-up home load (the last bundle brings the genres) has
        // written its entries, and before the server check below starts reloads that write more.
        awaitUntil { vm.homeState.value.genres.isNotEmpty() }
        runBlocking { vm.repository.getGenres() }
        vm.refreshCacheStats()
        awaitUntil { vm.cacheStats.value.apiEntryCount > 0 }
        compose.onNodeWithTag("settings_clear_cache").performScrollTo().performClick()
        awaitUntil { vm.cacheStats.value.apiEntryCount == 0 }

        compose.onNodeWithTag("settings_server_url").performTextReplacement("ftp://bad")
        compose.onNodeWithTag("settings_server_save").performScrollTo().performClick()
        compose.onNodeWithText("Error: Enter a valid http:// or https:// website URL.").assertExists()
        compose.onNodeWithTag("settings_server_url").performTextReplacement(StubServer.apiUrl)
        compose.onNodeWithTag("settings_server_save").performScrollTo().performClick()
        awaitUntil { vm.serverTestStatus.value?.startsWith("Success! Synced API v2") == true }
    }

    @Test fun updateDialogGoesFromAvailableToReadyToInstall() {
        compose.setContent {
            CineHubTheme {
                val state by vm.updateUiState.collectAsState()
                AppUpdateDialog(state, { true }, { android.content.Intent() }, { android.content.Intent() },
                    { vm.updateManager.verifyApkCompatibility(it) }, { android.content.Intent() },
                    { vm.startAppUpdateDownload(it) }, { m, f -> vm.markInstallPermissionGranted(m, f) },
                    { m, f, a, b -> vm.markSignatureConflict(m, f, a, b) }, { msg, m -> vm.markInstallLaunchFailed(msg, m) },
                    { vm.dismissAppUpdateDialog() })
            }
        }
        // The view model's own silent check 1.5 s after start runs first, against the default server.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        vm.saveUpdateServerUrl(StubServer.updateUrl)
        awaitUntil { vm.updateUiState.value.phase is AppUpdatePhase.Available }
        compose.waitForTag("update_now")
        compose.onNodeWithTag("update_now").performClick()
        awaitUntil { vm.updateUiState.value.phase.let { it is AppUpdatePhase.ReadyToInstall || it is AppUpdatePhase.NeedsInstallPermission } }
        val phase = vm.updateUiState.value.phase
        // Robolectric grants no install permission; coming back from its settings page re-checks.
        if (phase is AppUpdatePhase.NeedsInstallPermission) vm.markInstallPermissionGranted(phase.manifest, phase.apkFile)
        compose.waitForTag("update_install")
        assertTrue(vm.updateUiState.value.phase is AppUpdatePhase.ReadyToInstall)
    }
}
