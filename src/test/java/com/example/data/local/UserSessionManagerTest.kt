/*
 * The guest-ID rule of UserSessionManager: a guest session ends after ten idle days, whether the
 * app is running (evaluateLocalGuestExpiration) or starts again (the check in loadFromPrefs);
 * an account never expires.
 */
package com.example.data.local

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.FilmoUserDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserSessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val guest = FilmoUserDto(publicId = "G-123", displayName = "Guest", isGuest = true)

    @Test fun guestExpiresAfterTenIdleDaysWhileRunning() {
        val now = System.currentTimeMillis()
        val manager = UserSessionManager(context)
        // The third argument is the time the session was saved. Every expiry check below is
        // measured from it, which is why the count of days remaining starts at 10.
        manager.saveSession(guest, "token", now)
        assertTrue(manager.currentSnapshot().isSignedIn)
        assertEquals(10, manager.currentSnapshot().daysRemaining)

        // One millisecond short of TEN_DAYS_MS the guest is kept. At exactly TEN_DAYS_MS it
        // expires, so the limit is inclusive. A true result means the session was ended.
        assertFalse(manager.evaluateLocalGuestExpiration(now + UserSessionManager.TEN_DAYS_MS - 1))
        assertTrue(manager.evaluateLocalGuestExpiration(now + UserSessionManager.TEN_DAYS_MS))
        val state = manager.sessionState.value
        assertFalse(state.isSignedIn)
        assertTrue(state.expiredNotice!!.contains("G-123"))
    }

    @Test fun idleGuestIsExpiredAtNextStartButAccountIsKept() {
        val elevenDaysAgo = System.currentTimeMillis() - 11 * UserSessionManager.ONE_DAY_MS
        // The server-side expiry is pushed to Long.MAX_VALUE, so the sign-out at restart can come
        // only from the ten-idle-day check on the saved time.
        UserSessionManager(context).saveSession(guest.copy(expiresAtMs = Long.MAX_VALUE), "token", elevenDaysAgo)
        val restarted = UserSessionManager(context).currentSnapshot()
        assertFalse(restarted.isSignedIn)
        assertTrue(restarted.expiredNotice!!.contains("G-123"))

        // The same eleven-day-old save, made for an account rather than a guest, survives the
        // restart.
        UserSessionManager(context).saveSession(guest.copy(isGuest = false), "token", elevenDaysAgo)
        assertTrue(UserSessionManager(context).currentSnapshot().isSignedIn)
    }
}
