/*
 * Starts the app the way the README describes: the stub server runs, the app's own settings
 * (website server and update server) point at it, and MainActivity is launched under Robolectric,
 * the app's host here. Once the first screen has settled, it saves target/screenshots/start.png
 * and prints the texts on screen. Not part of the test run: start it with
 *   mvn -B test -Dtest=AppLauncher
 */
package com.example

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        // The settings a user would have saved in the app's Settings page.
        app.getSharedPreferences("cinehub_server_prefs", Context.MODE_PRIVATE).edit()
            .putString("website_base_url", StubServer.apiUrl).commit()
        app.getSharedPreferences("cinehub_update_prefs", Context.MODE_PRIVATE).edit()
            .putString("update_base_url", StubServer.updateUrl).commit()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val settleUntil = System.currentTimeMillis() + 5_000
            // The host's clock moves with real time, so delayed work (the update check) runs too.
            while (System.currentTimeMillis() < settleUntil) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                compose.waitForIdle()
                Thread.sleep(100)
            }
            scenario.onActivity { println("screenshot: " + saveScreenshot(it, "start").absolutePath) }
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.children.forEach(::collect)
            }
            // A dialog is a window of its own, so every root is read.
            compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
            println("texts on screen:\n" + texts.joinToString("\n") { "  $it" })
        }
    }
}
