package com.example.data.repository

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MovieRepository {
    /**
     * Starts every home-screen catalog request concurrently, awaits them in order and builds the
     * [AppHomeBundle]. Returns null when every section came back empty.
     */
    private suspend fun fetchHomeViaParallelCatalog(
        trendingWindow: String,
        now: Long,
        forceRefresh: Boolean
    ): AppHomeBundle? = coroutineScope {
        // Every request is started before any await, so all thirteen run at once; inside
        // coroutineScope, a failure in one cancels the others and is rethrown from this function.
        val tMoviesDef = async { tMoviesDef(trendingWindow, forceRefresh) }
        val tTvDef = async { tTvDef(trendingWindow, forceRefresh) }
        val iMoviesDef = async { iMoviesDef(forceRefresh) }
        val iTvDef = async { iTvDef(forceRefresh) }
        val nMoviesDef = async { nMoviesDef(forceRefresh) }
        val nTvDef = async { nTvDef(forceRefresh) }
        val primeDef = async { primeDef(forceRefresh) }
        val popDef = async { popDef(forceRefresh) }
        val topDef = async { topDef(forceRefresh) }
        val nowDef = async { nowDef(forceRefresh) }
        val upMoviesDef = async { upMoviesDef(forceRefresh) }
        val upTvDef = async { upTvDef(forceRefresh) }
        val genresDef = async { genresDef(forceRefresh) }

        // Awaiting in a fixed order does not slow the fetch, because all requests are already
        // running, so the total wait is roughly that of the slowest request.
        val tMovies = tMoviesDef.await()
        val tTv = tTvDef.await()
        val iMovies = iMoviesDef.await()
        val iTv = iTvDef.await()
        val nMovies = nMoviesDef.await()
        val nTv = nTvDef.await()
        val prime = primeDef.await()
        val pop = popDef.await()
        val top = topDef.await()
        // From here, the name now refers to this awaited list instead of the now parameter.
        val now = nowDef.await()
        val upMovies = upMoviesDef.await()
        val upTv = upTvDef.await()
        // Upcoming movies and shows merged into one list, one entry per media key.
        val trending = (upMovies + upTv).distinctBy { it.mediaKey }.sortedBy { it.releaseDate }
        // The merge above keeps the first entry for each media key, so movies win over shows, and
        // sorts ascending by releaseDate.
        val genres = genresDef.await()

        // Genres are left out of this check, so non-empty genres with all eleven sections empty
        // still gives null.
        if (listOf(tMovies, tTv, iMovies, iTv, nMovies, nTv, prime, pop, top, now, trending).any { it.isNotEmpty() }) {
            // Arguments are positional, and the eight emptyList() values fill sections this path
            // never fetches.
            AppHomeBundle(
                tMovies,
                tTv,
                iMovies,
                iTv,
                nMovies,
                nTv,
                prime,
                pop,
                top,
                now,
                trending,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                genres
            )
        } else {
            null
        }
    }
}
