/*
 * The trailer sheet of the detail page: the trailer's thumbnail and name, Play Fullscreen Trailer
 * (which opens it in the web player), and the YouTube link to share or copy.
 */
package com.example.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.data.model.VideoDto

/**
 * Shows the trailer in a modal bottom sheet. Play only calls onPlayFullscreen, while share and
 * copy act directly through the Android context.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrailerPlayerSheet(trailer: VideoDto, onPlayFullscreen: () -> Unit, onDismiss: () -> Unit) {
    // The context comes from the composition and is captured by the share and copy handlers below.
    val context = LocalContext.current
    ModalBottomSheet(onDismissRequest = onDismiss, modifier = Modifier.testTag("trailer_sheet")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AsyncImage(trailer.youtubeThumbnailUrl, trailer.name, Modifier.fillMaxWidth().height(180.dp), contentScale = ContentScale.Crop)
            Text(trailer.name, style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives Play all the width the two icon buttons do not use.
                Button(onClick = onPlayFullscreen, modifier = Modifier.weight(1f).testTag("trailer_play"),
                    content = TrailerPlayerSheetSingletons.playFullscreenTrailerLabel)
                // Share sends the watch URL as plain text through a chooser titled with the
                // trailer name. FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the
                // context is not an Activity.
                IconButton(onClick = {
                    val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, trailer.youtubeWatchUrl)
                    context.startActivity(Intent.createChooser(share, trailer.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }, modifier = Modifier.testTag("trailer_share")) {
                    // The share and copy icon contents have a RowScope receiver, so each is placed
                    // inside a Row to give them that scope.
                    Row(content = TrailerPlayerSheetSingletons.shareTrailerIcon)
                }
                // Copy puts the watch URL on the clipboard, with the trailer name as the clip's
                // label.
                IconButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(trailer.name, trailer.youtubeWatchUrl))
                }, modifier = Modifier.testTag("trailer_copy")) {
                    Row(content = TrailerPlayerSheetSingletons.copyLinkIcon)
                }
            }
        }
    }
}
