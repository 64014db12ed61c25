/*
 * Pieces shared by the browse screens: the header with the brand block (opens settings) and the
 * screen's actions, a horizontal row of poster cards, the placeholder row shown while a shelf
 * loads, and the series grid tile.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.local.WatchHistoryEntity
import com.example.data.model.MovieDto
import com.example.ui.components.MovieCard
import com.example.ui.theme.tmdbSecondary

/** The brand block and subtitle on the left, the screen's action buttons on the right. */
@Composable
fun BrowseHeader(subtitle: String, onSettingsClick: () -> Unit, tag: String, actions: @Composable RowScope.() -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            Modifier.clip(RoundedCornerShape(12.dp)).clickable { onSettingsClick() }.padding(4.dp).testTag("${tag}_header_cinehub_brand"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_filmo_icon),
                contentDescription = "Filmo Settings",
                modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp))
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(10.dp))
            Column {
                Text("Filmo", fontSize = 20.sp, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.onBackground)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

/** A row of poster cards with watchlist bookmarks and watch progress. */
@Composable
fun MovieHorizontalList(
    movies: List<MovieDto>,
    watchlistKeys: Set<String>,
    watchHistoryMap: Map<String, WatchHistoryEntity>,
    onMediaClick: (MovieDto) -> Unit,
    onToggleWatchlist: (MovieDto) -> Unit,
) {
    val content = MovieHorizontalListItemContent(movies, watchlistKeys, watchHistoryMap, onMediaClick, onToggleWatchlist)
    LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(movies.size, key = { movies[it].mediaKey }) { index -> content(this, index) }
    }
}

@Composable
fun LoadingRow() {
    Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = tmdbSecondary, modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
    }
}

/** One series tile of the three-column grid. */
@Composable
fun SeriesGridItem(movie: MovieDto, onClick: () -> Unit, onAddToWatchlist: () -> Unit, isInWatchlist: Boolean) {
    MovieCard(movie = movie, onClick = onClick, fillWidth = true, inWatchlist = isInWatchlist, onWatchlistToggle = onAddToWatchlist)
}

/** Centered spinner for a screen whose first page is loading. */
@Composable
fun LoadingScreen() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = tmdbSecondary) }
}
