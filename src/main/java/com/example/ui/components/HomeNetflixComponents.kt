/*
 * The building blocks of the home page and the other browse screens: the featured banner with
 * Play Now and Details, the ranked Top 10 row, a platform section header, the rating ring drawn
 * under posters, and the Continue Watching row of watch-history cards (tap resumes, long press
 * opens the title, the close button removes the entry).
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.theme.RatingHigh
import com.example.ui.theme.RatingHighTrack
import com.example.ui.theme.RatingLow
import com.example.ui.theme.RatingLowTrack
import com.example.ui.theme.RatingMedium
import com.example.ui.theme.RatingMediumTrack
import com.example.ui.theme.tmdbSecondary

/** The featured title across the top of Home: backdrop, title, overview, Play Now and Details. */
@Composable
fun HeroBanner(movie: MovieDto, onPlay: () -> Unit, onDetails: () -> Unit, modifier: Modifier = Modifier) {
    // Children of a Box draw in the order written, so the image goes first, the gradient darkens
    // it, and the text column sits on top; moving the gradient above the image would hide the
    // scrim. The height is fixed at 260.dp whatever the image size.
    Box(modifier.fillMaxWidth().height(260.dp).background(Color(0xFF1F1F24)).testTag("home_hero")) {
        // A non-null backdropPath is appended to the fixed w780 image base, so "/abc.jpg" becomes
        // that base plus "/abc.jpg". Only a null backdropPath falls back to fullPosterUrl. Crop
        // fills the whole box and trims whatever overflows.
        AsyncImage(
            model = movie.backdropPath?.let { "https://image.tmdb.org/t/p/w780$it" } ?: movie.fullPosterUrl,
            contentDescription = movie.displayTitle,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // The gradient runs from transparent at the top to a near-opaque dark shade at the bottom,
        // which keeps the white title and grey overview readable over a bright backdrop.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xEE0B0B0D)))))
        // The text block is pinned to the bottom-left corner, on the darkest part of the gradient.
        Column(Modifier.align(Alignment.BottomStart).padding(16.dp)) {
            Text(movie.displayTitle, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null overview is shown as empty text rather than being skipped, so the spacing
            // below stays the same; the overview is cut to two lines with an ellipsis.
            Text(movie.overview.orEmpty(), color = Color(0xFFB3B3B3), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Play Now is forced to white with black content, so it stands out against the
                // dark scrim whatever the theme colours are.
                Button(
                    onClick = onPlay,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                    content = HomeNetflixComponentsSingletons.playNowLabel,
                    modifier = Modifier.testTag("home_hero_play")
                )
                IconButton(onClick = onDetails, content = HomeNetflixComponentsSingletons.detailsIcon)
            }
        }
    }
}

/** A row of the ten first titles of a list, each with its rank in the accent colour. */
@Composable
fun RankedTop10Row(
    movies: List<MovieDto>,
    watchlistKeys: Set<String>,
    watchHistoryMap: Map<String, WatchHistoryEntity>,
    onMediaClick: (MovieDto) -> Unit,
    onToggleWatchlist: (MovieDto) -> Unit,
    accentColor: Color
) {
    // take(10) keeps the first ten in list order and returns fewer when the list is shorter, so an
    // empty list gives an empty row. The item content, the item count and the keys below all read
    // this same list, so each index points to the same title in all three.
    val top = movies.take(10)
    // The item renderer is built once for the list and the callbacks, then called with each index
    // inside the LazyRow.
    val content = RankedTop10ItemContent(top, watchlistKeys, watchHistoryMap, onMediaClick, onToggleWatchlist, accentColor)
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each item is keyed by its mediaKey. Compose requires keys to be unique within a lazy
        // list, so the same mediaKey appearing twice among the first ten would throw.
        items(top.size, key = ItemKeyFunction({ _, movie -> movie.mediaKey }, top), contentType = ContentTypeFunction(top)) { index -> content(this, index) }
    }
}

/** A section title with a coloured bar and its subtitle beneath. */
@Composable
fun PlatformSectionHeader(title: String, subtitle: String, accent: Color) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The accent bar is 4.dp wide and 30.dp tall with 2.dp rounded corners, so it is about as
        // tall as a title with a subtitle under it.
        Box(Modifier.width(4.dp).height(30.dp).clip(RoundedCornerShape(2.dp)).background(accent))
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            // A blank subtitle (empty or whitespace only) draws no second line.
            // ContinueWatchingSection passes "" to get a header with only its title.
            if (subtitle.isNotBlank()) Text(subtitle, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing = 1.sp)
        }
    }
}

/** The vote average (0 to 10) as a ring: green from 7, yellow from 5, red below. */
@Composable
fun RatingRing(score: Double, modifier: Modifier = Modifier, size: Dp = 38.dp, thickness: Dp = 3.dp) {
    // The cases are checked from the top down: 7.0 gives the high colours, 6.9 and 5.0 give
    // medium, and 4.9 or any negative score gives low. Each case pairs an arc colour with its
    // track colour.
    val (color, track) = when {
        score >= 7.0 -> RatingHigh to RatingHighTrack
        score >= 5.0 -> RatingMedium to RatingMediumTrack
        else -> RatingLow to RatingLowTrack
    }
    // RoundedCornerShape(50) means 50 percent corners, which turns the square box into a circle.
    Box(modifier.size(size).clip(RoundedCornerShape(50)).background(Color(0xFF081C22)), contentAlignment = Alignment.Center) {
        // Padding the canvas by the stroke thickness keeps the stroke inside the circle. A stroke
        // is centred on its path, so without this half of it would be clipped at the edge.
        Canvas(Modifier.fillMaxSize().padding(thickness)) {
            drawArc(track, 0f, 360f, false, style = Stroke(thickness.toPx()))
            // The arc starts at -90 degrees, which is 12 o'clock, and sweeps clockwise through
            // score/10 of a turn. For example, 7.5 gives 270 degrees. The round cap gives the arc
            // rounded ends.
            drawArc(color, -90f, (score / 10.0 * 360).toFloat(), false, style = Stroke(thickness.toPx(), cap = StrokeCap.Round))
        }
        // The percentage is score times 10, with the decimals dropped: 7.56 becomes "75%". A score
        // of 0 or less shows "NR". The font scales with the ring: 38.dp divided by 3.6 gives about
        // 10.6.sp.
        Text(if (score > 0) "${(score * 10).toInt()}%" else "NR", color = Color.White, fontSize = (size.value / 3.6).sp, fontWeight = FontWeight.Bold)
    }
}

/** The Continue Watching row; hidden by its callers when there is nothing to continue. */
@Composable
fun ContinueWatchingSection(
    items: List<WatchHistoryEntity>,
    onWatchItemClick: (WatchHistoryEntity) -> Unit,
    onWatchItemLongClick: (WatchHistoryEntity) -> Unit,
    onRemoveFromHistory: (Int) -> Unit,
    title: String,
    modifier: Modifier = Modifier
) {
    // The card renderer is built once from the history list and the three callbacks, and each
    // LazyRow item calls it with its own index.
    val content = ContinueWatchingItemContent(items, onWatchItemClick, onWatchItemLongClick, onRemoveFromHistory)
    Column(modifier.fillMaxWidth().testTag("continue_watching")) {
        // The empty subtitle makes the header show only the title and the accent bar.
        PlatformSectionHeader(title, "", tmdbSecondary)
        LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Items are keyed by mediaId, so two history entries with the same mediaId would
            // throw, because Compose requires unique keys in a lazy list.
            items(items.size, key = ItemKeyLambda({ it.mediaId }, items), contentType = ItemContentTypeLambda(NullItemKey, items)) { index -> content.Content(this, index) }
        }
    }
}

/** One history entry: backdrop, progress bar, title and where the user stopped. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContinueWatchingCard(item: WatchHistoryEntity, onPlay: () -> Unit, onDetails: () -> Unit, onRemove: () -> Unit) {
    // Each card is a fixed 200.dp wide. combinedClickable sends a tap to onPlay and a long press
    // to onDetails.
    Column(
        Modifier.width(200.dp).clip(RoundedCornerShape(10.dp)).background(MaterialTheme.colorScheme.surfaceVariant)
            .combinedClickable(onClick = onPlay, onLongClick = onDetails).testTag("continue_watching_${item.mediaId}")
    ) {
        Box(Modifier.fillMaxWidth().height(110.dp).background(Color(0xFF1F1F24))) {
            // The backdrop is used when getFullBackdropUrl returns non-null. Otherwise the poster
            // URL is used.
            AsyncImage(item.getFullBackdropUrl() ?: item.getFullPosterUrl(), item.title, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The close button takes its own tap, so removing an entry does not also fire the
            // card's onPlay.
            IconButton(onClick = onRemove, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
                Icon(Icons.Filled.Close, contentDescription = "Remove from history", tint = Color.White)
            }
        }
        // The progress is given as a lambda, so it is read when the bar is drawn.
        // getClampedProgress keeps it in the 0 to 1 range the indicator expects.
        LinearProgressIndicator(progress = { item.getClampedProgress() }, modifier = Modifier.fillMaxWidth(), color = tmdbSecondary)
        Text(item.title, Modifier.padding(horizontal = 8.dp, vertical = 4.dp), fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface)
        Text(item.getFormattedSubtitle(), Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp), fontSize = 11.sp, maxLines = 1, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
