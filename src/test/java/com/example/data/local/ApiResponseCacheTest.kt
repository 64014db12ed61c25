/*
 * ApiResponseCache: a fetched value is answered from the cache until its time to live runs out,
 * also after the memory tier is gone (a new process reads the disk tier); forceRefresh and expiry
 * fetch again.
 */
package com.example.data.local

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.GenreDto
import com.example.resetSingletons
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiResponseCacheTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private var fetches = 0

    @Before fun fresh() = resetSingletons()

    private suspend fun genres(ttlMs: Long, force: Boolean = false) =
        ApiResponseCache.getInstance(context).getOrFetchList("https://site.example/", "genres", ttlMs, GenreDto::class.java, force) {
            fetches++
            listOf(GenreDto(28, "Action #$fetches"))
        }

    @Test fun answersFromCacheUntilExpiry() = runBlocking {
        assertEquals("Action #1", genres(60_000).single().name)
        assertEquals("Action #1", genres(60_000).single().name)
        resetSingletons()
        assertEquals("Action #1", genres(60_000).single().name)
        assertEquals(1, ApiResponseCache.getInstance(context).getStats().apiEntryCount)
        assertEquals("Action #2", genres(60_000, force = true).single().name)

        assertEquals("Action #3", genres(50, force = true).single().name)
        Thread.sleep(100)
        assertEquals("Action #4", genres(50).single().name)
        ApiResponseCache.getInstance(context).clearAll()
        assertEquals(0, ApiResponseCache.getInstance(context).getStats().apiEntryCount)
    }
}
