/*
 * Draws a clickable movie tile: a poster area with stacked overlays (resume bar, watchlist button,
 * status chips, rating ring) above a one-line title and a date line. The fillWidth flag switches
 * the card between a fixed width-by-height poster box and a full-width 2:3 box, and it also scales
 * text, offsets and ring size for compact grid cells. The watchHistory entity drives both the
 * progress bar and the corner chip, while the mere presence of onWatchlistToggle decides whether
 * the bookmark button appears. The card holds no state of its own, so after a toggle the caller
 * must pass the new inWatchlist value back in.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.theme.darkAccentGold

/**
 * Reusable poster card with title, release date and rating ring.
 */
@Composable
fun MovieCard(
    movie: MovieDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp = 140.dp,
    height: Dp = 200.dp,
    fillWidth: Boolean = false,
    showRating: Boolean = true,
    inWatchlist: Boolean = false,
    watchHistory: WatchHistoryEntity? = null,
    onWatchlistToggle: (() -> Unit)? = null
) {
    // The caller's modifier goes only on the outer Column. In fill mode the width and height
    // parameters are ignored entirely.
    val cardWidthMod = if (fillWidth) modifier.fillMaxWidth() else modifier.width(width)
    val boxModifier = if (fillWidth) {
        // Fill mode derives the poster height from its width at 2:3, so a 120dp-wide cell gets a
        // 180dp poster.
        Modifier.fillMaxWidth().aspectRatio(2f / 3f)
    } else {
        // Fixed mode uses width and height as given. The 140 by 200 default is not exactly 2:3, so
        // the Crop scale trims the image edges.
        Modifier.width(width).height(height)
    }
    // The clickable sits on the whole Column, so the title and date are part of the tap target.
    // The test tag is unique per movie id.
    Column(
        modifier = cardWidthMod
            .clickable(onClick = onClick)
            .testTag("movie_card_${movie.id}"),
        verticalArrangement = Arrangement.Top
    ) {
        // Box draws its children in order, so the button, chips and ring declared later paint
        // above the poster card.
        Box(modifier = boxModifier) {
            // Poster
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
            ) {
                Box(modifier = Modifier.fillMaxSize()) {
                    val ctx = LocalContext.current
                    // Crossfade fades the poster in once the image has loaded instead of popping
                    // it in.
                    val request = ImageRequest.Builder(ctx)
                        .data(movie.fullPosterUrl)
                        .crossfade(true)
                        .build()
                    AsyncImage(
                        model = request,
                        contentDescription = movie.title ?: "Movie poster",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                    // Declared after the AsyncImage, this placeholder paints over it and covers
                    // the whole poster area whenever posterPath is null.
                    if (movie.posterPath == null) {
                        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.Center) {
                            Icon(Icons.Outlined.Movie, null, Modifier.size(40.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(0.5f))
                        }
                    }
                    // Resume progress bar at the bottom of the poster.
                    if (watchHistory != null && watchHistory.progressPercent > 0f) {
                        // The 4dp dark track appears only for positive progress. A history entry
                        // at zero progress still gets the corner chip but no bar.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .fillMaxWidth()
                                .height(4.dp)
                                .background(Color.Black.copy(alpha = 0.45f))
                        ) {
                            // The fill fraction comes from clampedProgress. For example, 0.4 on a
                            // 140dp poster fills 56dp of the track.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(watchHistory.getClampedProgress())
                                    .background(Color(0xFFE50914))
                            )
                        }
                    }
                }
            }
            // Watchlist toggle button (top-right).
            if (onWatchlistToggle != null) {
                // The padding comes before the size, so the 36dp translucent circle sits 6dp
                // inside the top-right corner and stays readable over bright posters.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.65f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The button forwards the callback unchanged. The card never flips inWatchlist
                    // itself.
                    IconButton(
                        onClick = onWatchlistToggle,
                        modifier = Modifier.size(36.dp).testTag("watchlist_toggle_${movie.id}")
                    ) {
                        // The icon shape, spoken description and tint all switch together on
                        // inWatchlist.
                        Icon(
                            if (inWatchlist) Icons.Filled.Bookmark else Icons.Outlined.BookmarkBorder,
                            contentDescription = if (inWatchlist) "Remove from watchlist" else "Add to watchlist",
                            modifier = Modifier.size(20.dp),
                            tint = if (inWatchlist) darkAccentGold else Color.White
                        )
                    }
                }
            }
            // Top-left corner chips: UPCOMING / watched state.
            Column(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The UPCOMING chip is declared first, so when both chips apply it sits above the
                // history chip, 4dp apart.
                if (movie.isUpcoming) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(darkAccentGold)
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = "UPCOMING",
                            color = Color.Black,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.5.sp
                        )
                    }
                }
                // Any non-null history shows a chip, including one at zero progress, which reads
                // "0% watched".
                if (watchHistory != null) {
                    // The threshold tests the raw progressPercent. For example, 0.92 gives the
                    // green "✓ Watched" chip, while 0.5 does not.
                    val isWatched = watchHistory.progressPercent >= 0.9f
                    val chipBg = if (isWatched) Color(0xFF1B5E20) else Color.Black
                    val chipAlpha = if (isWatched) 0.9f else 0.85f
                    // For movies, toInt truncates the percentage, so a clampedProgress of 0.678
                    // reads "67% watched".
                    val chipLabel = when {
                        isWatched -> "✓ Watched"
                        // Below the threshold, TV entries show the last season and episode, such
                        // as S2:E5, instead of a percentage.
                        watchHistory.isTv -> "S${watchHistory.lastSeasonNumber}:E${watchHistory.lastEpisodeNumber}"
                        else -> "${(watchHistory.getClampedProgress() * 100f).toInt()}% watched"
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(chipBg.copy(alpha = chipAlpha))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = chipLabel,
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            if (showRating) {
                // The ring is anchored bottom-start and then pushed down by an offset, so it hangs
                // partly below the poster. An offset does not change the layout size, so the
                // following Spacer must reserve room for it.
                RatingRing(
                    score = movie.voteAverage,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .offset(x = if (fillWidth) 6.dp else 8.dp, y = if (fillWidth) 12.dp else 16.dp)
                        .shadow(6.dp, CircleShape),
                    size = if (fillWidth) 30.dp else 38.dp,
                    thickness = if (fillWidth) 2.5.dp else 3.dp
                )
            }
        }
        // The spacer height tracks the ring's downward offset: 16dp offset gets a 20dp gap and
        // 12dp gets 15dp. Without a ring, only a 6dp gap remains.
        Spacer(modifier = Modifier.height(if (showRating) { if (fillWidth) 15.dp else 20.dp } else 6.dp))
        // The title is one line with wrapping disabled, so long titles end in an ellipsis. Its
        // padding matches the date row below so both lines align.
        Text(
            text = movie.displayTitle,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Bold,
                fontSize = if (fillWidth) 12.sp else 14.sp,
                lineHeight = if (fillWidth) 15.sp else 18.sp
            ),
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            modifier = Modifier.padding(horizontal = if (fillWidth) 2.dp else 4.dp)
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = if (fillWidth) 2.dp else 4.dp, vertical = 2.dp)
        ) {
            // When formattedReleaseDate is empty, the release year is shown instead.
            Text(
                text = movie.formattedReleaseDate.ifEmpty { movie.releaseYear },
                style = MaterialTheme.typography.bodySmall.copy(fontSize = if (fillWidth) 10.sp else 11.sp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                softWrap = false
            )
        }
    }
}
