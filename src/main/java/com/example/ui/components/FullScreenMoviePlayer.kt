/*
 * Plays a movie, a TV episode or a YouTube trailer full screen inside a WebView and turns playback
 * into progress callbacks. buildPlayerEmbedPair picks the embed URL and base origin,
 * buildPlayerIframeHtml wraps that URL in a page whose script polls for a video element and
 * reports through the CineHubBridge JavaScript interface, and shouldBlockPlayerNavigation vets
 * every navigation the WebView attempts. FullScreenMoviePlayer keeps per-episode state fed by two
 * sources: real telemetry from the page's video element, and a one-second fallback tick that
 * counts seconds while no telemetry arrives. flushWatchState reports whichever source is active on
 * back, close, backgrounding, disposal and the mark-watched and next-episode buttons.
 */
package com.example.ui.components

import android.app.Activity
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.data.local.WatchHistoryEntity
import com.example.ui.theme.tmdbSecondary
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Base origin for movie and episode embeds. It is also passed as the base URL to
 * loadDataWithBaseURL, so the wrapper page runs under this origin.
 */
const val PLAYER_EMBED_ORIGIN = "https://embed.media.example"

/**
 * Host form of the origin, used as the embed host when parsing the origin yields no host.
 */
const val PLAYER_EMBED_HOST = "embed.media.example"

/**
 * Entries are matched with contains against the lowercase host of every navigation, in the main
 * frame and in subframes alike. A match blocks the load. Entries without a dot match any host that
 * merely contains the word.
 */
private val BLOCKED_POPUP_AD_DOMAINS = listOf(
    "popads.net",
    "popcash.net",
    "propellerads",
    "adsterra",
    "exoclick",
    "clickadu",
    "juicyads",
    "trafficjunky",
    "onclkds",
    "acscdn",
    "usrpubtrk",
    "tsyndicate",
    "realsrv",
    "highperformanceformat",
    "monetag",
    "hilltopads",
    "admaven",
    "a-ads.com",
    "adsco.re",
    "doubleclick.net",
    "googlesyndication.com",
    "googleadservices.com",
    "adservice.google.",
    "play.google.com",
    "apps.apple.com"
)

/**
 * Returns the embed URL first and the base origin second. A trailer is chosen only when isTrailer
 * is set and the key is non-blank. A trailer with a null or blank key falls through to the movie
 * or TV embed. The key goes through Uri.encode, so characters such as '/' or '?' cannot change the
 * path or add query parameters.
 */
fun buildPlayerEmbedPair(
    mediaId: Int,
    isTv: Boolean,
    seasonNumber: Int,
    episodeNumber: Int,
    isTrailer: Boolean,
    trailerKey: String?
): Pair<String, String> {
    if (isTrailer && !trailerKey.isNullOrBlank()) {
        return Pair(
            "https://www.youtube.com/embed/${Uri.encode(trailerKey)}?autoplay=1&playsinline=1&rel=0&modestbranding=1&controls=1&enablejsapi=1",
            "https://www.youtube.com"
        )
    }
    // Season and episode are clamped to at least 1, e.g. mediaId 42, season 0, episode -3 gives
    // "/tv/42/1/1". Movies ignore both numbers.
    return if (isTv) {
        val s = seasonNumber.coerceAtLeast(1)
        val e = episodeNumber.coerceAtLeast(1)
        Pair("$PLAYER_EMBED_ORIGIN/tv/$mediaId/$s/$e", PLAYER_EMBED_ORIGIN)
    } else {
        Pair("$PLAYER_EMBED_ORIGIN/movie/$mediaId", PLAYER_EMBED_ORIGIN)
    }
}

/**
 * Ampersands are replaced first so the entities added afterwards are not escaped again, e.g. a"b&c
 * becomes a&quot;b&amp;c. This keeps the URL inside the double-quoted src attribute.
 */
private fun escapeHtmlAttribute(value: String): String =
    value.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("'", "&#39;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")

/**
 * Builds a self-contained page with one full-size iframe. resumeTargetSec is an Int, so it is
 * interpolated as a plain JavaScript number. The script notifies the bridge when the iframe loads.
 * It forwards every window message to the bridge, passing strings as they are and
 * JSON-stringifying anything else. It polls for video elements once a second and also exposes the
 * poll as window.__cinehubScanVideo, so Kotlin can trigger it directly.
 */
fun buildPlayerIframeHtml(streamEmbedUrl: String, resumeTargetSec: Int): String {
    // Only the URL needs escaping because it is the only string placed inside markup.
    val iframeSrc = escapeHtmlAttribute(streamEmbedUrl)
    // The scan recurses into nested iframes. Frames whose contentDocument cannot be read are
    // skipped by the inner try. Only the first video with a finite duration over 10 seconds is
    // reported. It is seeked once when the target is over 10, the current time is under 5, and the
    // target is below duration minus 15. For example, target 600 with duration 3000 at time 2
    // seeks to 600, while target 2990 does not because 2990 is not below 2985.
    return """
        <!DOCTYPE html>
        <html>
        <head>
          <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
          <style>
            * { margin: 0; padding: 0; box-sizing: border-box; }
            html, body { width: 100vw; height: 100vh; background: #000; overflow: hidden; }
            #movieIframe { width: 100%; height: 100%; border: 0; display: block; }
          </style>
        </head>
        <body>
          <iframe
            id="movieIframe"
            src="${iframeSrc}"
            allow="autoplay; fullscreen; picture-in-picture; encrypted-media"
            allowfullscreen
            webkitallowfullscreen>
          </iframe>
          <script>
            (function() {
              var seekedOnce = false;
              var targetResume = $resumeTargetSec;
              var iframe = document.getElementById('movieIframe');
              if (iframe) {
                iframe.addEventListener('load', function() {
                  if (window.CineHubBridge) window.CineHubBridge.onIframeReady();
                });
              }

              window.addEventListener('message', function(e) {
                try {
                  if (!window.CineHubBridge) return;
                  var payload = typeof e.data === 'string' ? e.data : JSON.stringify(e.data);
                  if (payload) window.CineHubBridge.onPostMessageEvent(payload);
                } catch (_) {}
              });

              function findVideosInDoc(doc) {
                var list = [];
                try {
                  if (!doc) return list;
                  var vids = doc.querySelectorAll('video');
                  for (var i = 0; i < vids.length; i++) list.push(vids[i]);
                  var frames = doc.querySelectorAll('iframe');
                  for (var j = 0; j < frames.length; j++) {
                    try {
                      if (frames[j].contentDocument) {
                        var inner = findVideosInDoc(frames[j].contentDocument);
                        for (var k = 0; k < inner.length; k++) list.push(inner[k]);
                      }
                    } catch (_) {}
                  }
                } catch (_) {}
                return list;
              }

              window.__cinehubScanVideo = function() {
                try {
                  var videos = findVideosInDoc(document);
                  for (var i = 0; i < videos.length; i++) {
                    var v = videos[i];
                    if (v && isFinite(v.duration) && v.duration > 10) {
                      if (!seekedOnce && targetResume > 10 && v.currentTime < 5 && targetResume < (v.duration - 15)) {
                        try { v.currentTime = targetResume; } catch (_) {}
                        seekedOnce = true;
                      }
                      if (window.CineHubBridge) {
                        window.CineHubBridge.onVideoProgress(
                          v.currentTime || 0,
                          v.duration || 0,
                          !!v.paused,
                          !!v.ended
                        );
                      }
                      return;
                    }
                  }
                } catch (_) {}
              };

              setInterval(window.__cinehubScanVideo, 1000);
            })();
          </script>
        </body>
        </html>
    """.trimIndent()
}

fun shouldBlockPlayerNavigation(
    url: String,
    isForMainFrame: Boolean,
    allowedPrimaryHost: String
): Boolean {
    val trimmed = url.trim()
    if (trimmed.isEmpty()) return true
    val lower = trimmed.lowercase()
    // about:blank is cancelled only for the main frame; subframes may still load it.
    if (lower == "about:blank") return isForMainFrame

    val isHttp = lower.startsWith("http://") || lower.startsWith("https://")
    // Any scheme other than http or https is cancelled, e.g. intent:, market:, javascript: or
    // data:.
    if (!isHttp) return true

    // URI throws on malformed input. runCatching turns that into an empty host, which the next
    // check blocks.
    val host = runCatching { URI(trimmed).host?.lowercase(Locale.ROOT) }
        .getOrNull()
        .orEmpty()
    if (host.isBlank()) return true

    if (BLOCKED_POPUP_AD_DOMAINS.any { host.contains(it) }) return true
    // Watch pages and short links are refused in every frame, including in trailer mode, so the
    // player never leaves the embed view.
    if (lower.contains("youtube.com/watch") || lower.contains("youtu.be/")) return true

    // Only main-frame loads are pinned to the embed host. Subframes pass with any host that
    // survived the checks above.
    if (isForMainFrame) {
        val allowed = allowedPrimaryHost.lowercase(Locale.ROOT)
        val hostAllowed = host == allowed ||
            (allowed.contains("youtube.com") && (
                host == "www.youtube.com" ||
                    host == "youtube.com" ||
                    host == "www.youtube-nocookie.com"
                ))
        if (!hostAllowed) return true
    }

    return false
}

/**
 * Hosts the WebView player plus an overlay with title, progress and controls. onProgress receives
 * either an absolute position and duration with an increment of 0 (telemetry), or an increment of
 * seconds with nulls (fallback). forceSync is true when forced or once the episode is near its
 * end. Every close path calls flushWatchState before onClose. Trailers never report progress.
 */
@Composable
fun FullScreenMoviePlayer(
    title: String,
    mediaId: Int,
    isTv: Boolean = false,
    seasonNumber: Int = 1,
    episodeNumber: Int = 1,
    resumeTargetSec: Int = 0,
    isTrailer: Boolean = false,
    trailerKey: String? = null,
    onProgress: ((seasonNumber: Int, episodeNumber: Int, totalIncrementalSec: Int, forceSync: Boolean, currentPositionSec: Int?, actualDurationSec: Int?) -> Unit)? = null,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The cast yields null when the context is not an Activity; orientation and system-bar changes
    // are then skipped.
    val activity = context as? Activity
    val lifecycleOwner = LocalLifecycleOwner.current
    val mainHandler = remember { Handler(Looper.getMainLooper()) }

    val isLoading = remember { mutableStateOf(true) }
    val showControls = remember { mutableStateOf(true) }
    val webViewRef = remember { mutableStateOf<WebView?>(null) }

    // Keyed on the parameter, so a new seasonNumber from the caller resets the counter, while the
    // Next Ep button changes it locally.
    val currentSeason = remember(seasonNumber) { mutableIntStateOf(seasonNumber.coerceAtLeast(1)) }
    val currentEpisode = remember(episodeNumber) { mutableIntStateOf(episodeNumber.coerceAtLeast(1)) }

    // Holds the embed URL last loaded into the WebView, so the update block reloads only when the
    // URL actually changes.
    val loadedUrl = remember { mutableStateOf<String?>(null) }

    // Whether the host lifecycle is currently resumed
    val isAppInForeground = remember { mutableStateOf(true) }

    // Auto progress tracker states
    val hasRealTelemetry = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableStateOf(false) }
    // This and the neighbouring states are keyed on media, season and episode, so switching
    // episode starts them fresh. isVideoPaused comes only from telemetry and stops the fallback
    // tick from counting.
    val isVideoPaused = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableStateOf(false) }
    // Current playback position in seconds
    val liveWatchedSec = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableIntStateOf(if (!isTrailer) resumeTargetSec.coerceAtLeast(0) else 0) }
    
    // Duration reported by the page and the last position sent to the callback
    val videoDuration = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableIntStateOf(0) }
    // -1 means nothing has been reported yet, which forces the first telemetry report regardless
    // of the five-second rule.
    val lastReportedPosition = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableIntStateOf(-1) }

    // Stream player fallback timer state
    val pendingFallbackSeconds = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableIntStateOf(0) }

    // Set once the video reaches 90% or is marked as watched
    val isNearEnd = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) { mutableStateOf(false) }

    // The bridge and the long-running tick outlive the composition that made them, so they read
    // the callback through this holder to always invoke the newest onProgress.
    val latestProgressCallback = rememberUpdatedState(onProgress)

    // Sends the telemetry snapshot when real telemetry exists and the duration is at least 10
    // seconds. Otherwise it sends the pending fallback seconds and zeroes them, and with force it
    // sends even when zero seconds are pending. For example, 3 pending seconds with no telemetry
    // gives the call (season, episode, 3, false, null, null).
    fun flushWatchState(force: Boolean = false) {
        if (isTrailer) return
        // The 10-second floor matches the page script's duration filter and the dur.takeIf(10)
        // used by the bridge.
        if (hasRealTelemetry.value && videoDuration.intValue >= 10) {
            latestProgressCallback.value?.invoke(
                currentSeason.intValue,
                currentEpisode.intValue,
                0,
                force || isNearEnd.value,
                liveWatchedSec.intValue,
                videoDuration.intValue
            )
            // Recording the sent position keeps the bridge's five-second rule measured from this
            // flush.
            lastReportedPosition.intValue = liveWatchedSec.intValue
        } else if (pendingFallbackSeconds.intValue > 0 || force) {
            val inc = pendingFallbackSeconds.intValue
            pendingFallbackSeconds.intValue = 0
            latestProgressCallback.value?.invoke(
                currentSeason.intValue,
                currentEpisode.intValue,
                inc,
                force || isNearEnd.value,
                null,
                null
            )
        }
    }

    // The lifecycle observer and the teardown are created once, so they flush through this holder,
    // which reads the current episode's states.
    val latestFlush = rememberUpdatedState { flushWatchState() }

    // Recomputed when the episode changes, which changes embedUrl and triggers the reload in the
    // AndroidView update block.
    val (embedUrl, embedOrigin) = remember(mediaId, isTv, currentSeason.intValue, currentEpisode.intValue, isTrailer, trailerKey) {
        buildPlayerEmbedPair(mediaId, isTv, currentSeason.intValue, currentEpisode.intValue, isTrailer, trailerKey)
    }
    val embedHost = remember(embedOrigin) {
        runCatching { URI(embedOrigin).host?.lowercase(Locale.ROOT) }
            .getOrNull()
            .orEmpty()
            .ifBlank { PLAYER_EMBED_HOST }
    }

    // Resume only applies to the episode the player was opened with
    val seekResumeTarget = if (!isTrailer && currentSeason.intValue == seasonNumber && currentEpisode.intValue == episodeNumber) {
        // For example, opened at S2E3 with 1200 seconds, the target is 1200 for S2E3 and 0 after
        // moving to S2E4.
        resumeTargetSec
    } else {
        0
    }
    // Rebuilt only when the URL or resume target changes; the reload button reuses the same page.
    val iframeHtml = remember(embedUrl, seekResumeTarget) {
        buildPlayerIframeHtml(embedUrl, seekResumeTarget)
    }

    // Callbacks for WebView JS Bridge messages (On main thread). Keyed like the per-episode
    // states it writes; the update block registers each new bridge before loading its episode.
    val cineHubJsInterface = remember(mediaId, currentSeason.intValue, currentEpisode.intValue) {
        // onProgress drives the telemetry path and onIframeLoaded only clears the loading overlay.
        CineHubWatchBridge(
            mainHandler = mainHandler,
            onProgress = { currentPosSec, durationSec, isPausedVal, isEndedVal ->
                if (!isTrailer) {
                    // Converts to whole seconds and clamps negatives to 0.
                    val current = currentPosSec.toInt().coerceAtLeast(0)
                    val dur = durationSec.toInt().coerceAtLeast(0)
                    hasRealTelemetry.value = true
                    isVideoPaused.value = isPausedVal
                    liveWatchedSec.intValue = current
                    // A zero duration keeps any duration learned earlier.
                    if (dur > 0) {
                        videoDuration.intValue = dur
                    }

                    // For example, 5400 of 6000 seconds is 0.90 and counts as near the end.
                    // isNearEnd stays set for the rest of the episode once reached.
                    val isAlmostCompleted = isEndedVal || (dur > 0 && (current.toFloat() / dur) >= 0.90f)
                    if (isAlmostCompleted) {
                        isNearEnd.value = true
                    }

                    // A report is sent on the first update, after a move of 5 or more seconds in
                    // either direction, including backward seeks, or whenever paused or near the
                    // end. A paused video therefore reports on every poll. For example, last 100
                    // and current 103 sends nothing unless paused, while 105 sends.
                    val positionDiff = Math.abs(current - lastReportedPosition.intValue)
                    val isIntervalReport = positionDiff >= 5 || lastReportedPosition.intValue < 0
                    val isStateForceChange = isAlmostCompleted || isPausedVal

                    if (isIntervalReport || isStateForceChange) {
                        // Skips updates that carry neither a usable duration nor a position. A
                        // duration under 10 is sent as null.
                        if (dur >= 10 || current > 0) {
                            lastReportedPosition.intValue = current
                            // Clearing pending fallback seconds stops them from also being counted
                            // once telemetry takes over.
                            pendingFallbackSeconds.intValue = 0
                            latestProgressCallback.value?.invoke(
                                currentSeason.intValue,
                                currentEpisode.intValue,
                                0, // We supply the absolute resume position for exact sync instead!
                                isAlmostCompleted,
                                current,
                                dur.takeIf { it >= 10 }
                            )
                        }
                    }
                }
            },
            onIframeLoaded = {
                isLoading.value = false
            }
        )
    }

    // Track foreground state and flush progress when the app goes to the background
    DisposableEffect(lifecycleOwner) {
        // Pause and stop mark the app as backgrounded, which halts the fallback tick, and flush
        // progress. Resume lets the tick continue.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    isAppInForeground.value = true
                }
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP -> {
                    isAppInForeground.value = false
                    latestFlush.value()
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose or owner change stops flushes from a disposed player.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Fullscreen landscape handling
    DisposableEffect(Unit) {
        // The current orientation is saved so it can be restored on dispose. Without an activity
        // the saved value is never used, because the restore is also skipped.
        val originalOrientation = activity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Lock landscape
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        
        // Hide system status/nav bars for full cinematic feel
        activity?.window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars reappear briefly on an edge swipe, then hide again.
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        // If onClose removes this player, the close paths reach this flush after their own. In
        // fallback mode it then sends nothing, since pending seconds are already 0. In telemetry
        // mode it resends the same absolute position.
        FullScreenTeardown(activity, originalOrientation) { latestFlush.value() }
    }

    // Back is always intercepted, so progress is flushed before onClose.
    BackHandler(enabled = true) {
        flushWatchState()
        onClose()
    }

    // Fallback progress tick: polls the page for video progress and counts watched seconds while no real telemetry arrives
    LaunchedEffect(mediaId, isTrailer, currentSeason.intValue, currentEpisode.intValue) {
        // Restarted whenever media or episode changes, which cancels the old loop.
        if (isTrailer) return@LaunchedEffect

        // Wait up to 4 seconds for the player to finish loading
        var loadTimeout = 0
        // Waits at most 8 × 500 ms = 4 s. It exits early once page load or a bridge message clears
        // isLoading.
        while (isLoading.value && loadTimeout < 8) {
            delay(500)
            loadTimeout++
        }
        // A fixed 2-second increment is sent once per episode after the wait, provided the app is
        // in the foreground and no telemetry has arrived.
        if (isAppInForeground.value && !hasRealTelemetry.value) {
            latestProgressCallback.value?.invoke(currentSeason.intValue, currentEpisode.intValue, 2, false, null, null)
        }

        // Runs until the effect is cancelled by a key change or by leaving composition.
        while (true) {
            delay(1000)
            // Nothing is polled or counted while backgrounded or while the page is still loading.
            if (isAppInForeground.value && !isLoading.value) {
                // Ask the page to report the current video progress
                webViewRef.value?.evaluateJavascript(
                    "if (window.__cinehubScanVideo) window.__cinehubScanVideo();",
                    null
                )

                // Each counted second advances both the displayed position and the pending total.
                // Every fifth second the batch is sent, e.g. five ticks give (season, episode, 5,
                // false, null, null). After telemetry arrives only the JavaScript poll keeps
                // running.
                if (!hasRealTelemetry.value && !isVideoPaused.value) {
                    liveWatchedSec.intValue++
                    pendingFallbackSeconds.intValue++

                    if (pendingFallbackSeconds.intValue >= 5) {
                        val inc = pendingFallbackSeconds.intValue
                        pendingFallbackSeconds.intValue = 0
                        latestProgressCallback.value?.invoke(
                            currentSeason.intValue,
                            currentEpisode.intValue,
                            inc,
                            false,
                            null,
                            null
                        )
                    }
                }
            }
        }
    }

    // Auto hide controls after 4.5s
    LaunchedEffect(showControls.value) {
        // Keyed on the flag, so showing the controls starts a fresh 4.5 s timer. Setting the flag
        // to true while it is already true does not restart the timer.
        if (showControls.value) {
            delay(4500)
            showControls.value = false
        }
    }

    // A tap toggles the controls without a ripple.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { showControls.value = !showControls.value }
            .testTag("fullscreen_movie_player"),
        contentAlignment = Alignment.TopStart
    ) {
        // Trailer plays inside WebView via embed URL (YouTube); internal navigation is guarded onward
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        setBackgroundColor(android.graphics.Color.BLACK)
                        
                        val settings = this.settings
                        // JavaScript is required by the wrapper script and the bridge.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.databaseEnabled = true
                        settings.allowFileAccess = false
                        settings.allowContentAccess = false
                        // Lets the embedded video start without a tap.
                        settings.mediaPlaybackRequiresUserGesture = false
                        settings.setSupportMultipleWindows(true) // Routes window.open through onCreateWindow
                        // Lets script-opened windows reach onCreateWindow, where they are refused.
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        settings.cacheMode = WebSettings.LOAD_DEFAULT
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true
                        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                        
                        // Strip the WebView marker from the user agent
                        val defaultUa = settings.userAgentString
                        // For example, "(Linux; Android 14; wv)" becomes "(Linux; Android 14)".
                        settings.userAgentString = defaultUa.replace("; wv)", ")").replace(" wv ", " ")

                        isLongClickable = false
                        // Returning true consumes long presses, so no context menu or selection
                        // appears.
                        setOnLongClickListener { true }

                        val cookieManager = CookieManager.getInstance()
                        cookieManager.setAcceptCookie(true)
                        // Third-party cookies are accepted for this WebView only.
                        cookieManager.setAcceptThirdPartyCookies(this, true)
                        
                        // Add JS interface
                        addJavascriptInterface(cineHubJsInterface, "CineHubBridge")

                        // onCreateWindow returns false, so no new window is ever created and
                        // popups are dropped.
                        webChromeClient = object : WebChromeClient() {
                            // Popup windows opened by the embedded player are not shown
                            override fun onCreateWindow(
                                view: WebView?,
                                isDialog: Boolean,
                                isUserGesture: Boolean,
                                resultMsg: Message?
                            ): Boolean = false
                        }
                        webViewClient = object : WebViewClient() {
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                // A request without a URL is left for the WebView to load.
                                val target = request?.url?.toString() ?: return false
                                return shouldBlockPlayerNavigation(target, request.isForMainFrame, embedHost)
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // Fires for the wrapper page; the bridge's onMessage can also
                                // clear loading.
                                isLoading.value = false
                            }
                        }

                        // Recorded before loading so the update call that follows the factory sees
                        // the same URL and does not load twice.
                        loadedUrl.value = embedUrl
                        // The base URL gives the wrapper page the embed origin; no history URL is
                        // supplied.
                        loadDataWithBaseURL(embedOrigin, iframeHtml, "text/html", "UTF-8", null)
                        webViewRef.value = this
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { wv ->
                    webViewRef.value = wv
                    if (loadedUrl.value != embedUrl) {
                        // Runs after Next Ep or a caller change. It shows the overlay again, and
                        // the changed episode keys reset the per-episode state.
                        loadedUrl.value = embedUrl
                        isLoading.value = true
                        wv.addJavascriptInterface(cineHubJsInterface, "CineHubBridge")
                        wv.loadDataWithBaseURL(embedOrigin, iframeHtml, "text/html", "UTF-8", null)
                    }
                },
                // Leaving composition ends the page, its media, timers and bridge with the WebView.
                onRelease = { wv -> wv.destroy() }
            )

        // Minimalist Loading Indicator
        if (isLoading.value) {
            // A half-transparent overlay over the WebView, shown until page load or a bridge
            // message clears it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(40.dp),
                        color = Color(0xFFE50914),
                        strokeWidth = 3.dp
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = "Loading Stream...",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // Top Gradient controls overlay
        AnimatedVisibility(
            visible = showControls.value,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.align(Alignment.TopCenter)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent)
                        )
                    )
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // fill = false lets the title block shrink, so the right-hand buttons keep their
                // room and the title ellipsizes.
                Row(
                    modifier = Modifier.weight(1f, fill = false),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Flushes before closing so the last position is reported.
                    IconButton(
                        onClick = {
                            flushWatchState()
                            onClose()
                        },
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.65f))
                            .testTag("player_close_button")
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Close Player",
                            tint = Color.White
                        )
                    }
                    
                    Spacer(Modifier.width(14.dp))
                    
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = title,
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        // Shows position and duration once a duration is known, and the position
                        // alone before that. For example, a TV episode with nothing watched shows
                        // only "Season 1 • Episode 1".
                        Text(
                            text = if (isTrailer) {
                                "Official Trailer • Full HD"
                            } else if (isTv) {
                                val progressSuffix = if (videoDuration.intValue > 0) {
                                    " • ${WatchHistoryEntity.formatSecondsCompact(liveWatchedSec.intValue)} / ${WatchHistoryEntity.formatSecondsCompact(videoDuration.intValue)}"
                                } else if (liveWatchedSec.intValue > 0) {
                                    " • ${WatchHistoryEntity.formatSecondsCompact(liveWatchedSec.intValue)}"
                                } else ""
                                "Season ${currentSeason.intValue} • Episode ${currentEpisode.intValue}$progressSuffix"
                            } else {
                                if (videoDuration.intValue > 0) {
                                    "${WatchHistoryEntity.formatSecondsCompact(liveWatchedSec.intValue)} / ${WatchHistoryEntity.formatSecondsCompact(videoDuration.intValue)}"
                                } else if (liveWatchedSec.intValue > 0) {
                                    "Watched ${WatchHistoryEntity.formatSecondsCompact(liveWatchedSec.intValue)}"
                                } else {
                                    "Full HD • Stream Player"
                                }
                            },
                            color = if (isTv && !isTrailer) tmdbSecondary else Color.LightGray,
                            fontSize = 12.sp,
                            fontWeight = if (isTv && !isTrailer) FontWeight.SemiBold else FontWeight.Normal
                        )
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Manual Completion Mark Watched button
                    if (!isTrailer) {
                        // Sets the near-end flag before the forced flush, so the report carries
                        // forceSync. Without telemetry the fallback branch still sends, even with
                        // 0 pending seconds.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (isNearEnd.value) Color(0xFF1B5E20).copy(alpha = 0.85f) else Color.White.copy(alpha = 0.16f))
                                .clickable {
                                    isNearEnd.value = true
                                    flushWatchState(force = true)
                                    showControls.value = true
                                }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .testTag("player_mark_watched_button"),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Filled.CheckCircle,
                                contentDescription = "Mark Watched",
                                tint = Color.White,
                                modifier = Modifier.size(14.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = if (isNearEnd.value) "Watched" else "Mark Watched",
                                color = Color.White,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    if (isTv && !isTrailer) {
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(Color.White.copy(alpha = 0.16f))
                                .clickable {
                                    // Flushes the current episode first, because the flush reads
                                    // currentEpisode. Incrementing then resets the per-episode
                                    // state and rebuilds the embed URL. The episode number has no
                                    // upper bound.
                                    isNearEnd.value = true
                                    flushWatchState(force = true)
                                    currentEpisode.intValue += 1
                                    showControls.value = true
                                }
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .testTag("player_next_episode_button"),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Next Ep",
                                color = Color.White,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(3.dp))
                            Icon(
                                imageVector = Icons.Filled.SkipNext,
                                contentDescription = "Next Episode",
                                tint = Color.White,
                                modifier = Modifier.size(16.dp)
                            )
                        }
                    }
                    
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0xFFE50914))
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        // Reports which source drives progress: SYNCED once any telemetry has
                        // arrived for this episode.
                        Text(
                            text = if (isTrailer) "OFFICIAL TRAILER" else if (hasRealTelemetry.value) "SYNCED" else "LIVE STREAM",
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black,
                            letterSpacing = 0.5.sp
                        )
                    }
                    
                    // Reloads the same page and shows the overlay. loadedUrl and the progress
                    // state are left as they are.
                    IconButton(
                        onClick = {
                            isLoading.value = true
                            webViewRef.value?.loadDataWithBaseURL(embedOrigin, iframeHtml, "text/html", "UTF-8", null)
                        },
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.65f))
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Refresh,
                            contentDescription = "Reload",
                            tint = Color.White,
                            modifier = Modifier.size(20.dp)
                        )
                    }

                    // Labelled as minimize, but it flushes and calls onClose exactly like the
                    // close button.
                    IconButton(
                        onClick = {
                            flushWatchState()
                            onClose()
                        },
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.65f))
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Fullscreen,
                            contentDescription = "Minimize Player",
                            tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
