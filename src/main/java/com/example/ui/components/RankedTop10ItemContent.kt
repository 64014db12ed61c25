/*
 * Draws one entry of a ranked movie row inside a lazy list. It picks the movie by its index, shows
 * it as a MovieCard and lays a gradient rank badge over the card. Watchlist
 * membership and watch progress are looked up by the movie's mediaKey in the set and map supplied
 * at construction. Clicks on the card and its watchlist control pass the movie to the caller's
 * callbacks.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto

/**
 * The item content of a lazy list's indexed items call, invoked with the item scope and index;
 * all data is fixed at construction.
 */
class RankedTop10ItemContent(
    private val items: List<MovieDto>,
    private val watchlistKeys: Set<String>,
    private val watchHistoryMap: Map<String, WatchHistoryEntity>,
    private val onMediaClick: (MovieDto) -> Unit,
    private val onToggleWatchlist: (MovieDto) -> Unit,
    private val accentColor: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the list lookup throws.
        val movie = items[index]
        // Children of a Box draw in order, so the badge declared after the card is painted on top
        // of it.
        Box(contentAlignment = Alignment.TopStart) {
            // The 18dp start padding shifts only the card, while the badge stays at the Box's
            // start edge and so sticks out into that margin.
            MovieCard(
                movie = movie,
                onClick = { onMediaClick(movie) },
                modifier = Modifier.padding(start = 18.dp),
                inWatchlist = watchlistKeys.contains(movie.mediaKey),
                watchHistory = watchHistoryMap[movie.mediaKey],
                onWatchlistToggle = { onToggleWatchlist(movie) }
            )
            // Rank badge overlapping the bottom-left corner of the card
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = 0.dp, y = (-34).dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Brush.linearGradient(listOf(accentColor, Color(0xFF141418))))
                    .border(1.5.dp, Color.White.copy(alpha = 0.85f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                // Ranks are one-based: index 0 shows "#1" and index 9 shows "#10".
                Text(
                    text = "#${index+1}",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
