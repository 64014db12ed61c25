/*
 * WebsiteClient: which server addresses the settings accept and how they are normalised, the
 * saved address and its reset, and the JSON the website API sends as the app's Moshi reads it
 * (PHP's [] for an empty map, a null episode runtime).
 */
package com.example.data.remote

import androidx.test.core.app.ApplicationProvider
import com.example.data.model.WebsiteCatalogResponse
import com.example.data.model.WebsiteDetailResponse
import com.example.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebsiteClientTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Before fun fresh() = resetSingletons()

    /**
     * The cases cover the following: surrounding spaces are trimmed; https is added when no scheme
     * is given; a trailing file name is cut back to its directory with a slash; the port is kept;
     * other schemes, inner spaces and empty text give null.
     */
    @Test fun normalizesServerAddresses() {
        assertEquals("https://site.example/", WebsiteClient.normalizeBaseUrlOrNull(" site.example "))
        assertEquals("http://127.0.0.1:8080/app/", WebsiteClient.normalizeBaseUrlOrNull("http://127.0.0.1:8080/app/api.php"))
        assertEquals("https://localhost:9000/", WebsiteClient.normalizeBaseUrlOrNull("localhost:9000"))
        assertNull(WebsiteClient.normalizeBaseUrlOrNull("ftp://site.example/"))
        assertNull(WebsiteClient.normalizeBaseUrlOrNull("site example"))
        assertNull(WebsiteClient.normalizeBaseUrlOrNull(""))
    }

    @Test fun savedAddressWinsUntilReset() {
        // This is the address used when nothing has been saved.
        val default = WebsiteClient.getBaseUrl(context)
        assertEquals("https://movies-site.example/", default)
        assertFalse(WebsiteClient.setBaseUrl(context, "mailto:x"))
        assertTrue(WebsiteClient.setBaseUrl(context, "http://127.0.0.1:8080"))
        // Clearing the static fields means the address below has to come back from what setBaseUrl
        // stored, not from a copy held in memory.
        resetSingletons()
        assertEquals("http://127.0.0.1:8080/", WebsiteClient.getBaseUrl(context))
        // clearCustomBaseUrl returns the address the client falls back to, which is the default
        // read above.
        assertEquals(default, WebsiteClient.clearCustomBaseUrl(context))
        resetSingletons()
        assertEquals(default, WebsiteClient.getBaseUrl(context))
    }

    @Test fun readsCatalogPagesAndSeriesDetails() {
        // This is the same Moshi the client builds, so the adapters match the app's own.
        val moshi = WebsiteClient.createMoshi()
        val page = moshi.adapter(WebsiteCatalogResponse::class.java).fromJson(
            """{"ok":true,"api_version":2,"page":2,"total_pages":3,"items":[
               {"id":7,"media_type":"tv","title":"Seven","release_date":"2024-03-05","vote_average":8.1,"vote_count":10,"genres":["Drama","Crime"]}]}"""
        )!!
        val card = page.items.single().toMovieDto()
        // The tv media_type gives the "tv_" key. The ISO date is kept as the display date and
        // reformatted as "mar/05/2024".
        assertEquals(listOf("tv_7", "Seven", "2024-03-05", "mar/05/2024"), listOf(card.mediaKey, card.displayTitle, card.displayDate, card.formattedReleaseDate))
        // The genre names arrive as text and are mapped to ids: Drama to 18, Crime to 80.
        assertEquals(listOf(18, 80), card.genreIds)
        // An explicit isTv = false overrides the item's media_type.
        assertEquals("movie_7", page.items.single().toMovieDto(isTv = false).mediaKey)

        val detailAdapter = moshi.adapter(WebsiteDetailResponse::class.java)
        val response = detailAdapter.fromJson(
            """{"ok":true,"api_version":2,"item":{"id":9,"media_type":"tv","title":"Nine","number_of_seasons":1,
               "episodes_by_season":{"1":[{"id":91,"name":"Pilot","episode_number":1,"season_number":1,"runtime":null}]},
               "watch_providers":[],"similar":[{"id":3,"media_type":"movie","title":"Three"}]}}"""
        )!!
        // Writing the response and reading it back gives an equal object, so the adapters lose
        // nothing in a round trip.
        assertEquals(response, detailAdapter.fromJson(detailAdapter.toJson(response)))
        // The hint says movie, but the item's own media_type of tv wins.
        val detail = response.item!!.toMovieDetailsDto(isTvHint = false)
        assertTrue(detail.isTvSeries)
        assertEquals(listOf("movie_3"), detail.similar!!.results.map { it.mediaKey })
        // This item leaves out media_type and most other fields. Its episodes_by_season is a JSON
        // array, which must still be read as an empty map.
        val empty = detailAdapter.fromJson(
            """{"ok":true,"api_version":2,"item":{"id":9,"title":"Nine","episodes_by_season":[]}}"""
        )!!
        assertEquals(emptyMap<String, Any>(), empty.item!!.episodesBySeason)
    }
}
