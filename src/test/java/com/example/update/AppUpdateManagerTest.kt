/*
 * AppUpdateManager against the stub's TLS update server: the check, the verified download with
 * progress, the refused download, the https-only setting and the compatibility of the stub's APK.
 */
package com.example.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdateManagerTest {
    // The stub starts first: the JVM must trust its certificate before the manager's client exists.
    private val updateUrl = StubServer.updateUrl
    private val manager = AppUpdateManager(ApplicationProvider.getApplicationContext<Application>())

    private suspend fun check(url: String): UpdateCheckResult {
        assertTrue(manager.setUpdateBaseUrl(url))
        return manager.checkForUpdate()
    }

    @Test fun findsANewerBuildDownloadsAndVerifiesIt() = runBlocking {
        val result = check(updateUrl) as UpdateCheckResult.UpdateAvailable
        assertEquals(7, result.manifest.latestVersionCode)
        val progress = mutableListOf<Int>()
        val apk = manager.downloadAndVerifyApk(result.manifest) { percent, _, total ->
            progress += percent
            assertEquals(result.manifest.apkSizeBytes, total)
        }
        assertEquals(100, progress.last())
        assertEquals(result.manifest.apkSizeBytes, apk.length())
        // Robolectric gives the installed app no signing certificate, so package name and
        // version decide here.
        assertEquals(ApkInstallCompatibility.Compatible, manager.verifyApkCompatibility(apk))
        assertTrue(manager.createInstallIntent(apk).data.toString().startsWith("content://com.aistudio.cinehub.mvis.fileprovider/"))
    }

    @Test fun refusesATamperedDownload() = runBlocking {
        val manifest = (check(updateUrl) as UpdateCheckResult.UpdateAvailable).manifest
        try {
            manager.downloadAndVerifyApk(manifest.copy(sha256 = "0".repeat(64))) { _, _, _ -> }
            fail("a file with another SHA-256 was accepted")
        } catch (e: java.io.IOException) {
            assertTrue(e.message!!.contains("SHA-256"))
        }
    }

    @Test fun theInstalledVersionIsUpToDateAndOnlyHttpsIsKept() = runBlocking {
        assertTrue(check(updateUrl + "current/") is UpdateCheckResult.UpToDate)
        assertFalse(manager.setUpdateBaseUrl(updateUrl.replace("https:", "http:")))
        assertFalse(manager.setUpdateBaseUrl("updates.example"))
        assertEquals(updateUrl + "current/", manager.getUpdateBaseUrl())
        assertEquals(AppUpdateManager.DEFAULT_UPDATE_BASE_URL, manager.resetDefaultUpdateBaseUrl())
        assertTrue(manager.checkForUpdate() is UpdateCheckResult.Error)
    }
}
