/*
 * The detail page of one movie or series: backdrop, poster, title, tagline, rating, date, runtime,
 * genres, languages, overview, where to watch (the providers, or the theaters banner), cast and
 * similar titles; the watchlist toggle, Play and the trailer. A series adds the season picker and
 * its episodes with watched marks and a play button each. Play opens the web player, whose
 * progress reports go to watch history; a title opened from history can resume there at once.
 */
package com.example.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.CastMemberDto
import com.example.data.model.MovieDetailsDto
import com.example.ui.components.FullScreenMoviePlayer
import com.example.ui.components.TrailerPlayerSheet
import com.example.ui.theme.tmdbSecondary
import com.example.ui.viewmodel.MovieViewModel
import com.example.ui.screens.MovieDetailScreenSingletons as Pieces

/** What the player shows: an episode (or the movie) from a position, or a trailer. */
private data class PlayRequest(val season: Int, val episode: Int, val resumeSec: Int = 0, val trailerKey: String? = null)

@Composable
fun MovieDetailScreen(
    mediaId: Int,
    isTvRoute: Boolean,
    initialSeason: Int?,
    initialEpisode: Int,
    autoResumeFromHistory: Boolean,
    onAutoResumeConsumed: () -> Unit,
    viewModel: MovieViewModel,
    onBack: () -> Unit,
    onMovieClick: (Int, Boolean) -> Unit
) {
    val detail by viewModel.detailState.collectAsState()
    val seasonState by viewModel.seasonEpisodesState.collectAsState()
    val watchedEpisodes by viewModel.currentSeriesWatchedEpisodes.collectAsState()
    val history by viewModel.currentDetailWatchHistory.collectAsState()
    val watchlistKeys by viewModel.watchlistMediaKeys.collectAsState()
    val historyMap by viewModel.watchHistoryMediaMap.collectAsState()
    var playing by remember { mutableStateOf<PlayRequest?>(null) }

    LaunchedEffect(mediaId, isTvRoute) { viewModel.loadMediaDetails(mediaId, isTvRoute, initialSeason) }
    BackHandler(onBack = onBack)

    val movie = detail.movie?.takeIf { it.id == mediaId }
    val isTv = isTvRoute || movie?.isTvSeries == true
    // A title opened from Continue Watching starts playing once, where the user stopped.
    LaunchedEffect(movie, autoResumeFromHistory) {
        if (movie != null && autoResumeFromHistory) {
            val season = initialSeason ?: 1
            val resume = history?.takeIf { it.lastSeasonNumber == season && it.lastEpisodeNumber == initialEpisode }?.watchedDurationSec ?: 0
            playing = PlayRequest(season, initialEpisode, resume)
            onAutoResumeConsumed()
        }
    }

    val request = playing
    if (movie != null && request != null) {
        FullScreenMoviePlayer(
            title = movie.displayTitle,
            mediaId = movie.id,
            isTv = isTv,
            seasonNumber = request.season,
            episodeNumber = request.episode,
            resumeTargetSec = request.resumeSec,
            isTrailer = request.trailerKey != null,
            trailerKey = request.trailerKey,
            onProgress = { season, episode, added, completed, position, duration ->
                viewModel.recordWatchProgress(season, episode, added, completed, position, duration)
            },
            onClose = { playing = null }
        )
        return
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).testTag("detail_screen")) {
        when {
            movie == null && detail.error != null -> Column(Modifier.fillMaxSize().padding(24.dp).testTag("detail_error"),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(onClick = onBack, content = Pieces.errorBackIcon)
                Text(detail.error ?: "", color = MaterialTheme.colorScheme.onBackground)
                Button(onClick = { viewModel.loadMediaDetails(mediaId, isTvRoute, initialSeason, forceRefresh = true) },
                    content = Pieces.retryLabel)
            }
            movie == null -> LoadingScreen()
            else -> DetailContent(movie, isTv, detail.isInWatchlist, seasonState.selectedSeasonNumber, seasonState.episodes,
                seasonState.isLoading, watchedEpisodes.keys, watchlistKeys, historyMap, viewModel, onBack, onMovieClick,
                onPlay = { season, episode ->
                    val resume = history?.takeIf { it.lastSeasonNumber == season && it.lastEpisodeNumber == episode }?.watchedDurationSec ?: 0
                    playing = PlayRequest(season, episode, resume)
                })
        }
    }
    if (movie != null && detail.showTrailerSheet) {
        val trailer = detail.selectedTrailer ?: movie.primaryTrailer
        if (trailer != null) {
            TrailerPlayerSheet(
                trailer = trailer,
                onPlayFullscreen = { viewModel.dismissTrailer(); playing = PlayRequest(1, 1, trailerKey = trailer.key) },
                onDismiss = { viewModel.dismissTrailer() }
            )
        }
    }
}

@Composable
private fun DetailContent(
    movie: MovieDetailsDto,
    isTv: Boolean,
    inWatchlist: Boolean,
    selectedSeason: Int,
    episodes: List<com.example.data.model.EpisodeDto>,
    episodesLoading: Boolean,
    watched: Set<Pair<Int, Int>>,
    watchlistKeys: Set<String>,
    historyMap: Map<String, WatchHistoryEntity>,
    viewModel: MovieViewModel,
    onBack: () -> Unit,
    onMovieClick: (Int, Boolean) -> Unit,
    onPlay: (Int, Int) -> Unit
) {
    LazyColumn(Modifier.fillMaxSize().testTag("detail_list"), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            Box(Modifier.fillMaxWidth().height(230.dp).background(Color(0xFF1F1F24))) {
                AsyncImage(movie.fullBackdropUrl, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, MaterialTheme.colorScheme.background))))
                IconButton(onClick = onBack, modifier = Modifier.padding(8.dp).testTag("detail_back"), content = Pieces.backIcon)
            }
        }
        item {
            Row(Modifier.padding(horizontal = 16.dp)) {
                AsyncImage(movie.fullPosterUrl, movie.displayTitle,
                    Modifier.size(100.dp, 150.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF26262A)), contentScale = ContentScale.Crop)
                Column(Modifier.padding(start = 12.dp)) {
                    Text(movie.displayTitle, fontSize = 22.sp, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.onBackground,
                        modifier = Modifier.testTag("detail_title"))
                    movie.tagline?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    Text("★ ${movie.ratingPercent}% • ${movie.formattedReleaseDate} • ${movie.formattedRuntime}", fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(movie.genres.orEmpty().joinToString(" • ") { it.name }, fontSize = 12.sp, color = tmdbSecondary)
                    if (movie.availableLanguages.isNotEmpty()) {
                        Text("Languages: " + movie.availableLanguages.joinToString(", "), fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
        }
        item {
            Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = { onPlay(if (isTv) selectedSeason else 1, 1) }, modifier = Modifier.testTag("detail_play"),
                    colors = ButtonDefaults.buttonColors(containerColor = tmdbSecondary, contentColor = Color.White)) {
                    Icon(Icons.Filled.PlayArrow, null); Text("Play")
                }
                OutlinedButton(onClick = { viewModel.toggleWatchlistCurrentDetail() }, modifier = Modifier.testTag("detail_watchlist_toggle")) {
                    Icon(if (inWatchlist) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder, null)
                    Text(if (inWatchlist) "In Watchlist" else "Watchlist")
                }
            }
            if (movie.primaryTrailer != null) {
                Button(onClick = { viewModel.showTrailer() }, modifier = Modifier.padding(horizontal = 16.dp).testTag("detail_trailer"),
                    content = Pieces.playTrailerLabel)
            }
        }
        item {
            Text(movie.overview.orEmpty(), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp)
            Pieces.divider()
        }
        item {
            val info = movie.ottWatchInfo
            if (info.isTheatrical) {
                Card(Modifier.padding(16.dp).fillMaxWidth().testTag("detail_theaters"), content = Pieces.nowInTheatersBanner)
            } else if (info.providers.isNotEmpty()) {
                Column(Modifier.padding(16.dp).testTag("detail_providers")) {
                    Text("Where to watch", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                    info.providers.forEach { Text("${it.name} — ${it.type}", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
            }
        }
        if (isTv) {
            item {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(movie.originalSeasons.size) { index ->
                        val season = movie.originalSeasons[index]
                        FilterChip(selected = season.seasonNumber == selectedSeason, onClick = { viewModel.loadSeasonEpisodes(movie.id, season.seasonNumber) },
                            label = { Text(season.name) }, modifier = Modifier.testTag("detail_season_${season.seasonNumber}"))
                    }
                }
            }
            if (episodesLoading) item { LoadingRow() }
            items(episodes.size) { index ->
                val episode = episodes[index]
                val isWatched = (selectedSeason to episode.episodeNumber) in watched
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).testTag("detail_episode_${episode.episodeNumber}"),
                    verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { onPlay(selectedSeason, episode.episodeNumber) }, modifier = Modifier.testTag("detail_episode_play_${episode.episodeNumber}")) {
                        Icon(Icons.Filled.PlayArrow, "Play episode ${episode.episodeNumber}")
                    }
                    Column(Modifier.weight(1f)) {
                        Text("${episode.episodeNumber}. ${episode.name}", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onBackground)
                        Text("${episode.getFormattedAirDate() ?: ""} • ${episode.getFormattedRuntime()}", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { viewModel.toggleEpisodeWatched(selectedSeason, episode) }, modifier = Modifier.testTag("detail_episode_watched_${episode.episodeNumber}")) {
                        Icon(if (isWatched) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
                            contentDescription = if (isWatched) "Watched" else "Mark watched", tint = if (isWatched) tmdbSecondary else Color.Gray)
                    }
                }
            }
        }
        val cast = movie.credits?.cast.orEmpty()
        if (cast.isNotEmpty()) {
            item {
                Text("Cast", Modifier.padding(16.dp), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                val content = MovieDetailCastItemContent(cast)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.testTag("detail_cast")) {
                    items(cast.size, key = { cast[it].id }) { index -> content(this, index) }
                }
            }
        }
        val similar = movie.similar?.results.orEmpty()
        if (similar.isNotEmpty()) {
            item {
                Text("More Like This", Modifier.padding(16.dp), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                Box(Modifier.testTag("detail_similar")) {
                    MovieHorizontalList(similar, watchlistKeys, historyMap, MovieClickForwarder(onMovieClick), MovieWatchlistToggle(viewModel))
                }
            }
        }
    }
}

/** One actor of the cast row: picture and name over the role. */
@Composable
fun CastCard(actor: CastMemberDto) {
    Column(Modifier.width(90.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        AsyncImage(actor.profilePath?.let { "https://image.tmdb.org/t/p/w185$it" }, actor.name,
            Modifier.size(72.dp).clip(RoundedCornerShape(36.dp)).background(Color(0xFF26262A)), contentScale = ContentScale.Crop)
        Spacer(Modifier.height(4.dp))
        Text(actor.name, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, color = MaterialTheme.colorScheme.onBackground)
        Text(actor.character.orEmpty(), fontSize = 10.sp, maxLines = 1, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
