/*
 * Immutable snapshot of the session that UserSessionManager publishes; the defaults describe a
 * signed-out user with no notice.
 */
package com.example.data.local

data class UserSessionState(
    val hasCompletedOnboarding: Boolean = false,
    val publicId: String = "",
    val displayName: String = "",
    val email: String? = null,
    val authToken: String = "",
    val isGuest: Boolean = false,
    val lastActiveAtMs: Long = 0L,
    val expiresAtMs: Long? = null,
    val daysRemaining: Int? = null,
    val expiredNotice: String? = null
) {
    /**
     * Requires a non-blank public ID and auth token, not just the onboarding flag.
     */
    val isSignedIn: Boolean
        get() = hasCompletedOnboarding && publicId.isNotBlank() && authToken.isNotBlank()
}
