/*
 * Closed set of results for comparing a downloaded APK with the installed app: compatible, or a
 * package, downgrade or signing-digest mismatch that carries both sides' values.
 */
package com.example.update

sealed interface ApkInstallCompatibility {
    data object Compatible : ApkInstallCompatibility

    data class PackageConflict(
        val downloadedPackage: String,
        val installedPackage: String
    ) : ApkInstallCompatibility

    data class DowngradeConflict(
        val downloadedVersionCode: Long,
        val installedVersionCode: Long
    ) : ApkInstallCompatibility

    data class SignatureConflict(
        val installedSha256: String,
        val downloadedSha256: String
    ) : ApkInstallCompatibility
}
