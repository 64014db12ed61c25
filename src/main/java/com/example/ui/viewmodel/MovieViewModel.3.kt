/*
 * Holds the home screen state for a movie and series browser in one MutableStateFlow and merges
 * loaded data into it. Home loads run in viewModelScope, and a new request cancels the one still
 * running. Each arriving AppHomeBundle goes through applyHomeBundleToState, which keeps earlier
 * lists wherever the bundle brings none and fills the category shelves through
 * seedCategoryShelvesFromBundle. selectGenre toggles the chosen genre and either passes the
 * matching catalog category to selectHomeCategory or clears the genre results. Movie and series
 * loads start on demand, guarded by their job fields.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.HomeCategoryCatalog
import com.example.data.model.MovieDto
import com.example.data.repository.AppHomeBundle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class MovieViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Handle of the running home load; loadHomeData cancels it before launching another, so only
     * the newest request keeps running.
     */
    private var homeLoadJob: Job? = null
    /**
     * ensureMoviesLoaded and ensureSeriesLoaded check these against null to decide whether to
     * start a load.
     */
    private var moviesLoadJob: Job? = null
    private var seriesLoadJob: Job? = null

    /**
     * Starts with isLoading true so the screen shows loading before any bundle arrives. All writes
     * go through update, which may rerun its lambda when another write lands first, so the lambdas
     * here derive everything from their own argument.
     */
    private val _homeState = MutableStateFlow(
        HomeUiState(isLoading = true),
    )

    fun selectGenre(genreId: Int?) {
        // Tapping the selected genre again deselects it: with 28 selected, selectGenre(28) gives
        // null, while selectGenre(35) gives 35.
        val next = if (_homeState.value.selectedGenreId == genreId) null else genreId
        _homeState.update { state ->
            state.copy(
                selectedGenreId = next,
            )
        }
        // This also runs when next is null and may then match a category with a null id, but the
        // when below ignores match in that case.
        val match = HomeCategoryCatalog.allCategories.find { it.movieGenreId == next || it.tvGenreId == next }
        when {
            next != null && match != null -> selectHomeCategory(match)
            // A non-null genre with no catalog match falls through both branches and only changes
            // selectedGenreId.
            next == null -> _homeState.update { it.copy(movieLoadError = null, movieItems = emptyList()) }
        }
    }

    private fun seedCategoryShelvesFromBundle(
        bundle: AppHomeBundle,
        existingShelves: Map<String, List<MovieDto>>,
        existingLoaded: Set<String>,
    ): Pair<Map<String, List<MovieDto>>, Set<String>> {
        // Works on copies, so the maps and sets held in the current state are never mutated.
        val shelf = existingShelves.toMutableMap()
        val loaded = existingLoaded.toMutableSet()

        // A shelf that is already loaded and non-empty is kept as it is.
        fun seedIfNonEmpty(id: String, list: List<MovieDto>) {
            if (list.isEmpty()) return
            // A shelf marked loaded but still empty is refilled, and an empty list from the bundle
            // never overwrites anything.
            if (id in loaded && shelf[id].orEmpty().isNotEmpty()) return
            shelf[id] = list
            loaded.add(id)
        }

        seedIfNonEmpty("now_playing", bundle.nowPlayingMovies)
        seedIfNonEmpty("action", bundle.actionSpotlight)
        seedIfNonEmpty("comedy", bundle.comedySpotlight)
        seedIfNonEmpty("crime", bundle.crimeSpotlight)
        seedIfNonEmpty("scifi", bundle.scifiSpotlight)
        seedIfNonEmpty("horror", bundle.horrorSpotlight)
        seedIfNonEmpty("anime", bundle.animeSpotlight)
        seedIfNonEmpty("romance", bundle.romanceSpotlight)
        seedIfNonEmpty("documentary", bundle.documentarySpotlight)
        seedIfNonEmpty("critics_choice", bundle.topRatedMovies)

        // distinctBy keeps the first occurrence, so when a key appears in both lists the entry
        // from indiaMovies wins.
        val indianLanguageMixed = (bundle.indiaMovies + bundle.indiaTv).distinctBy { it.mediaKey }
        // Items in any language other than hi, ta or te are left out of both Indian shelves.
        val bollywoodSeed = indianLanguageMixed.filter { it.originalLanguage.equals("hi", ignoreCase = true) }
        val southSeed = indianLanguageMixed.filter {
            it.originalLanguage.equals("ta", ignoreCase = true) || it.originalLanguage.equals("te", ignoreCase = true)
        }
        seedIfNonEmpty("bollywood", bollywoodSeed)
        seedIfNonEmpty("south_indian", southSeed)

        // Only series from primeAll are kept, and netflixTv entries win over duplicate keys.
        val ottOriginalsSeed = (bundle.netflixTv + bundle.primeAll.filter { it.isTv }).distinctBy { it.mediaKey }
        seedIfNonEmpty("ott_originals", ottOriginalsSeed)

        return shelf to loaded
    }

    internal fun applyHomeBundleToState(bundle: AppHomeBundle, isFinal: Boolean) {
        // Each list falls back to the current one when the bundle's is empty, so a partial or
        // failed bundle never blanks a shelf that earlier data filled.
        _homeState.update { current ->
            val trendingMovies = bundle.trendingMovies.ifEmpty { current.trendingMovies }
            val trendingTv = bundle.trendingTv.ifEmpty { current.trendingTv }
            val indiaMovies = bundle.indiaMovies.ifEmpty { current.indiaTrendingMovies }
            val indiaTv = bundle.indiaTv.ifEmpty { current.indiaTrendingTv }
            val netflixMovies = bundle.netflixMovies.ifEmpty { current.netflixTrendingMovies }
            val netflixTv = bundle.netflixTv.ifEmpty { current.netflixTrendingTv }
            val primeAll = bundle.primeAll.ifEmpty { current.primeTrendingAll }
            val popularMovies = bundle.popularMovies.ifEmpty { current.popularMovies }
            val topRatedMovies = bundle.topRatedMovies.ifEmpty { current.topRatedMovies }
            val nowPlayingMovies = bundle.nowPlayingMovies.ifEmpty { current.nowPlayingMovies }
            val upcomingReleases = bundle.upcomingReleases.ifEmpty { current.upcomingReleases }
            val actionSpotlight = bundle.actionSpotlight.ifEmpty { current.actionSpotlight }
            val comedySpotlight = bundle.comedySpotlight.ifEmpty { current.comedySpotlight }
            val crimeThrillerSpotlight = bundle.crimeSpotlight.ifEmpty { current.crimeThrillerSpotlight }
            val scifiFantasySpotlight = bundle.scifiSpotlight.ifEmpty { current.scifiFantasySpotlight }
            val horrorMysterySpotlight = bundle.horrorSpotlight.ifEmpty { current.horrorMysterySpotlight }
            val animeAnimationSpotlight = bundle.animeSpotlight.ifEmpty { current.animeAnimationSpotlight }
            val romanceDramaSpotlight = bundle.romanceSpotlight.ifEmpty { current.romanceDramaSpotlight }
            val documentarySpotlight = bundle.documentarySpotlight.ifEmpty { current.documentarySpotlight }
            val genres = bundle.genres.ifEmpty { current.genres }

            // Takes the head of six lists, drops duplicates, then puts items with a backdrop first
            // and orders by voteAverage within each group. For example, a trending movie without a
            // backdrop rated 8.5 sorts after a trending series with a backdrop rated 7.0.
            val heroSlides = listOfNotNull(
                trendingMovies.firstOrNull(),
                trendingTv.firstOrNull(),
                indiaMovies.firstOrNull(),
                netflixTv.firstOrNull(),
                nowPlayingMovies.firstOrNull(),
                popularMovies.firstOrNull(),
            ).distinctBy { it.mediaKey }.sortedWith(
                compareByDescending<MovieDto> { !it.backdropPath.isNullOrBlank() }
                    .thenByDescending { it.voteAverage },
            )

            // Shelves are merged from the bundle itself rather than from the fallback lists above.
            val (mergedCategoryShelves, mergedCategoryLoaded) = seedCategoryShelvesFromBundle(
                bundle,
                current.categoryShelfItems,
                current.loadedCategoryShelfIds,
            )

            // genres are left out, so a bundle carrying only genres still counts as empty.
            val hasAnyData = listOf(
                trendingMovies,
                trendingTv,
                indiaMovies,
                indiaTv,
                netflixMovies,
                netflixTv,
                primeAll,
                popularMovies,
                topRatedMovies,
                nowPlayingMovies,
                upcomingReleases,
                actionSpotlight,
                comedySpotlight,
                crimeThrillerSpotlight,
                scifiFantasySpotlight,
                horrorMysterySpotlight,
                animeAnimationSpotlight,
                romanceDramaSpotlight,
                documentarySpotlight,
            ).any { it.isNotEmpty() }

            // errorMessage is set only when the final bundle leaves every list empty; any data
            // clears an earlier error.
            current.copy(
                heroSlides = heroSlides,
                heroMovie = heroSlides.firstOrNull(),
                trendingMovies = trendingMovies,
                trendingTv = trendingTv,
                indiaTrendingMovies = indiaMovies,
                indiaTrendingTv = indiaTv,
                netflixTrendingMovies = netflixMovies,
                netflixTrendingTv = netflixTv,
                primeTrendingAll = primeAll,
                popularMovies = popularMovies,
                topRatedMovies = topRatedMovies,
                nowPlayingMovies = nowPlayingMovies,
                upcomingReleases = upcomingReleases,
                actionSpotlight = actionSpotlight,
                comedySpotlight = comedySpotlight,
                crimeThrillerSpotlight = crimeThrillerSpotlight,
                scifiFantasySpotlight = scifiFantasySpotlight,
                horrorMysterySpotlight = horrorMysterySpotlight,
                animeAnimationSpotlight = animeAnimationSpotlight,
                romanceDramaSpotlight = romanceDramaSpotlight,
                documentarySpotlight = documentarySpotlight,
                genres = genres,
                categoryShelfItems = mergedCategoryShelves,
                loadedCategoryShelfIds = mergedCategoryLoaded,
                // Still loading while nothing has arrived and more results are expected.
                isLoading = !hasAnyData && !isFinal,
                errorMessage = if (!hasAnyData && isFinal) "Not Found" else null,
            )
        }
    }

    fun loadHomeData(forceRefresh: Boolean = false) {
        // Cancelling first stops an older, slower load from overwriting newer results.
        homeLoadJob?.cancel()
        homeLoadJob = viewModelScope.launch {
            loadHomeDataCoroutine(forceRefresh)
        }
    }

    fun ensureMoviesLoaded() {
        // Calls loadMoviesData only while moviesLoadJob is null, so repeated calls after a job is
        // recorded do nothing.
        if (moviesLoadJob == null) loadMoviesData()
    }

    fun ensureSeriesLoaded() {
        if (seriesLoadJob == null) loadSeriesData()
    }

}
