/*
 * Update manifest describing the latest APK's package, version, download URL, size and SHA-256,
 * read by a Moshi generated adapter. @Json maps the snake_case keys, and every property has a
 * default, so a missing key takes that default rather than failing the parse.
 */
package com.example.update

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppUpdateManifest(
    val ok: Boolean = false,
    @Json(name = "package_name") val packageName: String = "",
    @Json(name = "app_name") val appName: String = "Filmo",
    @Json(name = "latest_version_code") val latestVersionCode: Int = 0,
    @Json(name = "latest_version_name") val latestVersionName: String = "",
    @Json(name = "apk_url") val apkUrl: String = "",
    @Json(name = "apk_size_bytes") val apkSizeBytes: Long = 0L,
    val sha256: String = "",
    @Json(name = "force_update") val forceUpdate: Boolean = false,
    @Json(name = "release_notes") val releaseNotes: String = "",
    @Json(name = "updated_at") val updatedAt: String = ""
)
