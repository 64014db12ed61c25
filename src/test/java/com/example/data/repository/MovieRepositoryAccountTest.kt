/*
 * Accounts and shared watchlists through MovieRepository against the stub server: register, log
 * in, guest sessions and their expiry at start, sign out; sharing entries with another account,
 * which that account fetches, saves and dismisses.
 */
package com.example.data.repository

import com.example.data.local.UserSessionManager
import com.example.data.local.WatchlistEntity
import com.example.data.model.FilmoUserDto
import com.example.stubRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MovieRepositoryAccountTest {
    /**
     * Each test instance gets a repository whose singletons have been reset and whose base URL
     * points at the stub.
     */
    private val repository = stubRepository()
    /**
     * This is a getter, so every read picks up the session value as it stands after the previous
     * call.
     */
    private val session get() = repository.userSessionFlow.value
    /**
     * The stub is started once per JVM and keeps its accounts, so a time-based address keeps
     * registrations from different tests apart.
     */
    private val email = "user${System.nanoTime()}@example.org"

    @Test fun registersLogsInAndSignsOut() = runBlocking {
        assertTrue(repository.registerUser("Ann", email, "secret1").ok)
        val publicId = session.publicId
        // Registration signs the user straight in as an account, not a guest, and the assigned
        // public id starts with "FLM-".
        assertTrue(session.isSignedIn && !session.isGuest && publicId.startsWith("FLM-"))
        repository.signOutUser()
        assertFalse(session.isSignedIn)

        val wrong = repository.loginUser(email, "nope")
        assertFalse(wrong.ok)
        assertFalse(session.isSignedIn)
        // Logging in works with the public id instead of the email, even in lower case.
        assertTrue(repository.loginUser(publicId.lowercase(), "secret1").ok)
        assertEquals("Ann", session.displayName)
        // A valid account session is kept by the startup check.
        assertTrue(repository.refreshUserSessionOnStartup())
    }

    @Test fun guestSessionsAndTheirExpiryAtStart() = runBlocking {
        assertTrue(repository.continueAsGuest().ok)
        assertTrue(session.isSignedIn && session.isGuest && session.daysRemaining == 10)

        val elevenDaysAgo = System.currentTimeMillis() - 11 * UserSessionManager.ONE_DAY_MS
        // The guest's save time is moved eleven days back while its token is kept, so only the
        // idle rule can end the session.
        repository.userSessionManager.saveSession(FilmoUserDto(publicId = session.publicId, isGuest = true), session.authToken, elevenDaysAgo)
        // The startup check returns false, signs the guest out and leaves a notice.
        assertFalse(repository.refreshUserSessionOnStartup())
        assertFalse(session.isSignedIn)
        assertTrue(session.expiredNotice!!.contains("expired"))
    }

    @Test fun sharedEntriesReachTheOtherAccount() = runBlocking {
        repository.registerUser("Ann", email, "secret1")
        val annId = session.publicId
        repository.signOutUser()
        // Ann is signed out and Bob is now the signed-in guest, so Bob is the sender of the shares
        // below.
        repository.continueAsGuest("Bob")
        val items = listOf(101 to false, 201 to true).map { (id, tv) ->
            WatchlistEntity(WatchlistEntity.createMediaKey(id, tv), id, "T$id", null, null, "mar/05/2024", 7.0, null, tv)
        }
        // An unknown recipient is reported with the id in upper case, and nothing is shared.
        assertEquals("No user with the ID NOBODY.", repository.shareWatchlistItems("nobody", items, null).error)
        // Ann's id is given in lower case and still matches her account. Both entries are shared,
        // so sharedCount is 2.
        val sent = repository.shareWatchlistItems(annId.lowercase(), items, "watch these")
        assertEquals(2, sent.sharedCount)

        // Only after logging in as Ann can her incoming shares be fetched.
        repository.loginUser(email, "secret1")
        val shared = repository.fetchSharedWatchlist().getOrThrow()
        assertEquals(listOf("Bob" to "watch these", "Bob" to "watch these"), shared.map { it.fromDisplayName to it.note })
        val series = shared.single { it.isTv }
        // Saving the series share adds only tv_201 to Ann's own watchlist, which starts empty in
        // this test's data directory.
        assertTrue(repository.saveSharedItemToMyWatchlist(series))
        assertEquals(listOf("tv_201"), repository.getWatchlist().first().map { it.mediaKey })
        // Dismissing removes just that share, leaving the movie 101.
        assertTrue(repository.dismissSharedWatchlistItem(series.shareId))
        assertEquals(listOf(101), repository.fetchSharedWatchlist().getOrThrow().map { it.mediaId })
    }
}
