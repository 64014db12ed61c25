/*
 * Keeps the user's sign-in or guest session in private SharedPreferences and mirrors it in a
 * StateFlow that observers collect. The flow starts from loadFromPrefs, which already drops an
 * expired guest session during construction. Every later change writes preferences first and then
 * replaces the flow value, so the two stay in step. saveSession records a login, markExpired and
 * clearSession end it, and evaluateLocalGuestExpiration repeats the expiry check against a
 * supplied clock while the app runs.
 */
package com.example.data.local

import android.content.Context
import android.content.SharedPreferences
import com.example.data.model.FilmoUserDto
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UserSessionManager(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Declared after prefs because Kotlin initializes properties in order and loadFromPrefs reads
     * prefs; swapping the two lines would touch an uninitialized field.
     */
    private val _sessionState = MutableStateFlow(loadFromPrefs())
    val sessionState: StateFlow<UserSessionState> = _sessionState.asStateFlow()

    fun currentSnapshot(): UserSessionState = _sessionState.value

    /**
     * Returns true only when this call expired an onboarded guest session; non-guests never expire
     * here. A guest expires once nowMs reaches expiresAtMs, or once ten days have passed since
     * lastActiveAtMs; a zero lastActiveAtMs never counts as idle.
     */
    fun evaluateLocalGuestExpiration(nowMs: Long = System.currentTimeMillis()): Boolean {
        val snapshot = _sessionState.value
        if (!snapshot.hasCompletedOnboarding || !snapshot.isGuest) return false
        val expiredByDate = snapshot.expiresAtMs != null && nowMs >= snapshot.expiresAtMs
        val expiredByIdle = snapshot.lastActiveAtMs > 0L && nowMs - snapshot.lastActiveAtMs >= TEN_DAYS_MS
        if (expiredByDate || expiredByIdle) {
            markExpired("Your Guest Filmo ID (${snapshot.publicId}) expired after 10 days of inactivity. Sign in or continue as guest for a new ID.")
            return true
        }
        return false
    }

    fun saveSession(user: FilmoUserDto, authToken: String, nowMs: Long = System.currentTimeMillis()) {
        // Guests without a server expiry get ten days from nowMs, and non-guests store no expiry.
        val guestExpiresAt = if (user.isGuest) {
            user.expiresAtMs ?: (nowMs + TEN_DAYS_MS)
        } else {
            null
        }
        val derivedDaysRemaining = if (user.isGuest && guestExpiresAt != null) {
            // Whole days left, rounded up and clamped to 0..10: with 36 hours left, 1.5 days
            // rounds up to 2, and a past expiry gives 0.
            kotlin.math.ceil(((guestExpiresAt - nowMs).coerceAtLeast(0L)) / ONE_DAY_MS.toDouble()).toInt().coerceIn(0, 10)
        } else {
            null
        }

        prefs.edit()
            .putBoolean(KEY_ONBOARDED, true)
            .putString(KEY_PUBLIC_ID, user.publicId)
            .putString(KEY_DISPLAY_NAME, user.displayName)
            .putString(KEY_EMAIL, user.email)
            .putString(KEY_AUTH_TOKEN, authToken)
            .putBoolean(KEY_IS_GUEST, user.isGuest)
            .putLong(KEY_LAST_ACTIVE_MS, nowMs)
            .apply {
                // This is Kotlin's apply on the editor, not Editor.apply, so the expiry is put or
                // removed inside the chain; otherwise a stale expiry from an earlier guest would
                // survive a non-guest login.
                if (guestExpiresAt != null) putLong(KEY_EXPIRES_AT_MS, guestExpiresAt)
                else remove(KEY_EXPIRES_AT_MS)
            }
            .remove(KEY_EXPIRED_NOTICE)
            .apply()

        _sessionState.value = UserSessionState(
            hasCompletedOnboarding = true,
            publicId = user.publicId,
            displayName = user.displayName,
            email = user.email,
            authToken = authToken,
            isGuest = user.isGuest,
            lastActiveAtMs = nowMs,
            expiresAtMs = guestExpiresAt,
            daysRemaining = user.daysRemaining ?: derivedDaysRemaining
        )
    }

    /**
     * Wipes the identity and token but keeps the notice in both preferences and state, so the UI
     * can show why the session ended until clearExpiredNotice is called.
     */
    fun markExpired(notice: String) {
        prefs.edit()
            .putBoolean(KEY_ONBOARDED, false)
            .remove(KEY_PUBLIC_ID)
            .remove(KEY_DISPLAY_NAME)
            .remove(KEY_EMAIL)
            .remove(KEY_AUTH_TOKEN)
            .remove(KEY_IS_GUEST)
            .remove(KEY_LAST_ACTIVE_MS)
            .remove(KEY_EXPIRES_AT_MS)
            .putString(KEY_EXPIRED_NOTICE, notice)
            .apply()

        _sessionState.value = UserSessionState(
            hasCompletedOnboarding = false,
            expiredNotice = notice
        )
    }

    fun clearSession() {
        // Unlike markExpired, clear() also drops any stored expired notice.
        prefs.edit().clear().apply()
        _sessionState.value = UserSessionState()
    }

    fun clearExpiredNotice() {
        prefs.edit().remove(KEY_EXPIRED_NOTICE).apply()
        _sessionState.value = _sessionState.value.copy(expiredNotice = null)
    }

    /**
     * Runs during construction and reads every stored key. It applies the same date-or-idle guest
     * expiry rule as evaluateLocalGuestExpiration, persisting the expired state before returning
     * it.
     */
    private fun loadFromPrefs(): UserSessionState {
        val now = System.currentTimeMillis()
        val onboarded = prefs.getBoolean(KEY_ONBOARDED, false)
        val publicId = prefs.getString(KEY_PUBLIC_ID, "") ?: ""
        val displayName = prefs.getString(KEY_DISPLAY_NAME, "") ?: ""
        val email = prefs.getString(KEY_EMAIL, null)
        val token = prefs.getString(KEY_AUTH_TOKEN, "") ?: ""
        val isGuest = prefs.getBoolean(KEY_IS_GUEST, false)
        val lastActive = prefs.getLong(KEY_LAST_ACTIVE_MS, 0L)
        // contains is checked so that a missing expiry becomes null instead of a default of 0,
        // which would read as already expired.
        val expiresAt = if (prefs.contains(KEY_EXPIRES_AT_MS)) prefs.getLong(KEY_EXPIRES_AT_MS, 0L) else null
        val expiredNotice = prefs.getString(KEY_EXPIRED_NOTICE, null)

        val expiredByDate = expiresAt != null && now >= expiresAt
        val expiredByIdle = lastActive > 0L && now - lastActive >= TEN_DAYS_MS

        if (onboarded && isGuest && (expiredByDate || expiredByIdle)) {
            val notice = "Your Guest Filmo ID ($publicId) expired after 10 days of inactivity."
            prefs.edit()
                .putBoolean(KEY_ONBOARDED, false)
                .remove(KEY_PUBLIC_ID)
                .remove(KEY_DISPLAY_NAME)
                .remove(KEY_EMAIL)
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_IS_GUEST)
                .remove(KEY_LAST_ACTIVE_MS)
                .remove(KEY_EXPIRES_AT_MS)
                .putString(KEY_EXPIRED_NOTICE, notice)
                .apply()
            return UserSessionState(hasCompletedOnboarding = false, expiredNotice = notice)
        }

        val daysRemaining = if (isGuest && expiresAt != null) {
            kotlin.math.ceil(((expiresAt - now).coerceAtLeast(0L)) / ONE_DAY_MS.toDouble()).toInt().coerceIn(0, 10)
        } else {
            null
        }

        return UserSessionState(
            hasCompletedOnboarding = onboarded && publicId.isNotBlank() && token.isNotBlank(),
            publicId = publicId,
            displayName = displayName,
            email = email,
            authToken = token,
            isGuest = isGuest,
            lastActiveAtMs = lastActive,
            expiresAtMs = expiresAt,
            daysRemaining = daysRemaining,
            expiredNotice = expiredNotice
        )
    }

    companion object {
        private const val PREFS_NAME = "filmo_user_session_prefs"
        private const val KEY_ONBOARDED = "has_completed_onboarding"
        private const val KEY_PUBLIC_ID = "public_id"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_EMAIL = "email"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_IS_GUEST = "is_guest"
        private const val KEY_LAST_ACTIVE_MS = "last_active_ms"
        private const val KEY_EXPIRES_AT_MS = "expires_at_ms"
        private const val KEY_EXPIRED_NOTICE = "expired_notice"
        const val ONE_DAY_MS = 24L * 60L * 60L * 1000L
        const val TEN_DAYS_MS = 10L * ONE_DAY_MS
    }
}
