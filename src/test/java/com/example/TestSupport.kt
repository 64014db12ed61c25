/*
 * Test helpers. Robolectric gives every test a fresh application and data directory, but the
 * app's process-wide singletons (the database, the response cache, the website client) live on
 * in static fields; resetSingletons drops them, and stops the view models of earlier tests, so
 * that each test starts as a fresh process.
 */
package com.example

import com.example.data.local.ApiResponseCache
import com.example.data.local.AppDatabase
import com.example.data.remote.WebsiteClient
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel

// View models of earlier tests: their work is stopped before the next test starts.
private val liveViewModels = mutableListOf<com.example.ui.viewmodel.MovieViewModel>()

fun resetSingletons() {
    liveViewModels.forEach { it.viewModelScope.cancel() }
    liveViewModels.clear()
    fun clear(owner: Class<*>, name: String) {
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    clear(AppDatabase::class.java, "INSTANCE")
    clear(ApiResponseCache::class.java, "instance")
    listOf("apiService", "cachedBaseUrl", "httpCache").forEach { clear(WebsiteClient::class.java, it) }
}

/** A repository as the app builds it, pointed at the stub server through the app's own setting. */
fun stubRepository(): com.example.data.repository.MovieRepository {
    resetSingletons()
    val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    WebsiteClient.setBaseUrl(app, StubServer.apiUrl)
    return com.example.data.repository.MovieRepository(app)
}

/** A view model as the activity gets it, with the app's server setting pointed at the stub. */
fun stubViewModel(): com.example.ui.viewmodel.MovieViewModel {
    val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
    stubRepository()
    return com.example.ui.viewmodel.MovieViewModel(app).also { liveViewModels += it }
}

/**
 * Runs the main looper (advancing its clock, so debounces and delays fire) while background work
 * goes on, until [done] holds; fails after 40 seconds.
 */
fun awaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 40_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not reached in time" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
}

/** Draws the activity's window into target/screenshots/<name>.png (captureToImage needs a device). */
fun saveScreenshot(activity: android.app.Activity, name: String): java.io.File {
    val view = activity.window.decorView
    val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bitmap))
    val file = java.io.File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
    file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

/** Waits until a node with [tag] is on screen (in any window). */
fun androidx.compose.ui.test.junit4.ComposeTestRule.waitForTag(tag: String) = awaitUntil {
    waitForIdle()
    onAllNodes(androidx.compose.ui.test.hasTestTag(tag), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

/** Draws the composable under test into target/screenshots/<name>.png. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.screenshot(name: String) {
    waitForIdle()
    val activity = (this as androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>).activity
    saveScreenshot(activity, name)
}
