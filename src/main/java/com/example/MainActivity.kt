/*
 * Builds the app's root screen: it picks what to draw from a set of remembered state flags and
 * routes every user action back into those flags. It always shows the update dialog first. Next
 * comes a sign-in gate, then one full-screen overlay (settings or media detail), and otherwise a
 * scaffold with a bottom bar and animated tab content. Every list screen opens a title by writing
 * the detail-selection state and setting selectedMediaId, and the detail branch reads these back.
 * Every path that opens a new title also resets season, episode and the resume flag. History
 * entries are the only path that presets a season and episode.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.local.WatchHistoryEntity
import com.example.ui.components.AppUpdateDialog
import com.example.ui.navigation.Screen
import com.example.ui.screens.AuthScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.MovieDetailScreen
import com.example.ui.screens.MoviesScreen
import com.example.ui.screens.SearchScreen
import com.example.ui.screens.SeriesScreen
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.WatchlistScreen
import com.example.ui.theme.CineHubTheme
import com.example.ui.theme.tmdbSecondary
import com.example.ui.viewmodel.MovieViewModel
import com.example.ui.viewmodel.ThemeMode

/**
 * The app's only activity: it gets the view model from the default factory and draws CineHubApp
 * in the theme the user picked.
 */
class MainActivity : ComponentActivity() {
    private val viewModel: MovieViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val themeMode by viewModel.themeMode.collectAsState()
            val darkTheme = when (themeMode) {
                ThemeMode.DARK -> true
                ThemeMode.LIGHT -> false
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            CineHubTheme(darkTheme = darkTheme) { CineHubApp(viewModel) }
        }
    }
}

/**
 * Root composable, which holds all navigation state in local remembered values rather than in the
 * view model, so this state lives only as long as this composable stays in the composition.
 */
@Composable
fun CineHubApp(
    viewModel: MovieViewModel,
    modifier: Modifier = Modifier
) {
    // Active bottom-level page; overlays leave it untouched, so closing an overlay returns to the
    // same tab.
    val currentScreen = remember { mutableStateOf<Screen>(Screen.Home) }
    
    // Selected Details State:
    val selectedMediaId = remember { mutableStateOf<Int?>(null) }
    // Tells the detail screen whether selectedMediaId is a TV id or a movie id; it is part of the
    // detail key, so the same number with a different flag counts as a different title.
    val isTv = remember { mutableStateOf(false) }
    // Null means no preset season; only history entries set a real value here.
    val selectedSeason = remember { mutableStateOf<Int?>(null) }
    // Episode defaults to 1 and is reset to 1 every time a title is opened from a list or the
    // detail screen is closed.
    val selectedEpisode = remember { mutableIntStateOf(1) }
    // One-shot flag: the detail screen clears it through onAutoResumeConsumed, so a later
    // recomposition cannot start resuming again.
    val resumeFromHistory = remember { mutableStateOf(false) }

    // Settings sub-screen (full-screen overlay above bottom nav)
    val showSettings = remember { mutableStateOf(false) }

    // Authorization sub-screen (full-screen overlay above bottom nav / settings)
    val showAuth = remember { mutableStateOf(false) }

    // Kept as a State object and read via .value when passed to the dialog, unlike the delegated
    // session below.
    val observeLatestUpdateUIState = viewModel.updateUiState.collectAsState()
    // Its isSignedIn decides whether any navigation is shown at all.
    val currentUserSession by viewModel.userSession.collectAsState()
    
    // Opens a history entry at its saved season and episode and asks the detail screen to resume
    // playback; for example, an entry with season 2, episode 5 opens the detail screen with
    // initialSeason 2, initialEpisode 5, autoResume true.
    val handleWatchHistoryResume: (WatchHistoryEntity) -> Unit = { item ->
        isTv.value = item.isTv
        selectedSeason.value = item.lastSeasonNumber
        selectedEpisode.intValue = item.lastEpisodeNumber
        resumeFromHistory.value = true
        selectedMediaId.value = item.mediaId
    }

    // Same positioning as the resume handler, but with the resume flag false, so the detail screen
    // opens at the saved point without auto-resuming.
    val handleWatchHistoryOpen: (WatchHistoryEntity) -> Unit = { item ->
        isTv.value = item.isTv
        selectedSeason.value = item.lastSeasonNumber
        selectedEpisode.intValue = item.lastEpisodeNumber
        resumeFromHistory.value = false
        selectedMediaId.value = item.mediaId
    }

    // App-wide update dialog overlay
    AppUpdateDialog(
        uiState = observeLatestUpdateUIState.value,
        canInstallPackages = { viewModel.updateManager.canInstallPackages() },
        createUnknownSourcesSettingsIntent = { viewModel.updateManager.createUnknownSourcesSettingsIntent() },
        createInstallIntent = { file -> viewModel.updateManager.createInstallIntent(file) },
        verifyApkCompatibility = { file -> viewModel.updateManager.verifyApkCompatibility(file) },
        createUninstallCurrentIntent = { viewModel.updateManager.createUninstallCurrentIntent() },
        onDownloadAndInstallClick = { manifest -> 
            viewModel.startAppUpdateDownload(manifest)
        },
        onPermissionGranted = { manifest, apkFile -> viewModel.markInstallPermissionGranted(manifest, apkFile) },
        onSignatureConflictResolved = { manifest, apkFile, dev, rem ->
            viewModel.markSignatureConflict(manifest, apkFile, dev, rem)
        },
        onLaunchFailed = { msg, manifest -> viewModel.markInstallLaunchFailed(msg, manifest) },
        onDismiss = { viewModel.dismissAppUpdateDialog() }
    )

    // If user is NOT signed in, or is explicitly asking to sign in (via showAuth flag) -> show AuthScreen
    if (!currentUserSession.isSignedIn || showAuth.value) {
        // signInMode is true only for an explicit request from an already signed-in user. A
        // signed-out user always lands here with signInMode false, and onBack then clears showAuth
        // but the gate still holds until the session reports signed in.
        AuthScreen(
            viewModel = viewModel,
            signInMode = showAuth.value && currentUserSession.isSignedIn,
            onBack = {
                showAuth.value = false
            }
        )
        // Leaves early so that no overlay or bottom bar is composed behind the auth screen; the
        // update dialog above has already been emitted.
        return
    }

    // Otherwise, proceed with normal navigation overlays:
    if (showSettings.value) {
        // Settings wins over the detail overlay: if both are set, settings is shown and the
        // selected title stays pending. Its sign-in action closes settings before raising the auth
        // flag, so that going back from auth returns to the tabs.
        SettingsScreen(
            viewModel = viewModel,
            onBack = { showSettings.value = false },
            onSignInClick = {
                showSettings.value = false
                showAuth.value = true
            }
        )
    } else if (selectedMediaId.value != null) {
        // Show MovieDetailScreen (Full-screen Overlayed)
        key(selectedMediaId.value, isTv.value) {
            // Keying on id and type throws away the detail screen's remembered state when
            // onMovieClick switches to another title, so it starts fresh instead of showing the
            // previous title's data. The non-null assertion holds because this branch is reached
            // only when selectedMediaId is non-null.
            MovieDetailScreen(
                mediaId = selectedMediaId.value!!,
                isTvRoute = isTv.value,
                initialSeason = selectedSeason.value,
                initialEpisode = selectedEpisode.intValue,
                autoResumeFromHistory = resumeFromHistory.value,
                onAutoResumeConsumed = { resumeFromHistory.value = false },
                viewModel = viewModel,
                onBack = {
                    selectedMediaId.value = null
                    selectedSeason.value = null
                    selectedEpisode.intValue = 1
                    resumeFromHistory.value = false
                },
                onMovieClick = { movieId, syncIsTv ->
                    isTv.value = syncIsTv
                    selectedSeason.value = null
                    selectedEpisode.intValue = 1
                    resumeFromHistory.value = false
                    selectedMediaId.value = movieId
                }
            )
        }
    } else {
        // Show bottom-navigation level content
        Scaffold(
            modifier = modifier.fillMaxSize(),
            bottomBar = {
                NavigationBar(
                    modifier = Modifier.testTag("cinehub_bottom_navigation"),
                    containerColor = MaterialTheme.colorScheme.surface,
                    tonalElevation = 6.dp
                ) {
                    // Selection is matched by route string, not object identity; for example, when
                    // Search is active, no item whose route differs from Search's is highlighted.
                    Screen.bottomNavItems.forEach { screenEntry ->
                        val selected = currentScreen.value.route == screenEntry.route
                        // Built per item inside the loop because the unselected colours read from
                        // the current MaterialTheme.
                        val colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color.White,
                            selectedTextColor = tmdbSecondary,
                            indicatorColor = tmdbSecondary,
                            unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                            unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // Tapping an item only swaps currentScreen; AnimatedContent below then
                        // cross-fades to the matching page. The route-based test tag gives each
                        // item a stable lookup name in UI tests.
                        NavigationBarItem(
                            selected = selected,
                            onClick = { currentScreen.value = screenEntry },
                            icon = {
                                Icon(
                                    imageVector = if (selected) screenEntry.selectedIcon else screenEntry.unselectedIcon,
                                    contentDescription = screenEntry.title
                                )
                            },
                            label = { 
                                Text(
                                    text = screenEntry.title,
                                    fontSize = 11.sp,
                                    overflow = TextOverflow.Ellipsis,
                                    softWrap = false,
                                    maxLines = 1
                                ) 
                            },
                            colors = colors,
                            modifier = Modifier.testTag("nav_item_${screenEntry.route}")
                        )
                    }
                }
            },
            // Content is inset by the system bars
            contentWindowInsets = WindowInsets.systemBars
        ) { values ->
            // Materialize the page content
            AnimatedContent(
                targetState = currentScreen.value,
                modifier = Modifier.padding(values),
                transitionSpec = {
                    fadeIn() togetherWith fadeOut()
                },
                label = "ScreenTransition"
            ) { targetScreen ->
                when (targetScreen) {
                    // Trending items carry their own media type, so syncIsTv decides the detail
                    // route.
                    Screen.Home -> {
                        // Home, Movies and Series all share the two history handlers and can open
                        // the search page or the settings overlay.
                        HomeScreen(
                            viewModel = viewModel,
                            onTrendingClick = { id, syncIsTv ->
                                isTv.value = syncIsTv
                                selectedSeason.value = null
                                selectedEpisode.intValue = 1
                                resumeFromHistory.value = false
                                selectedMediaId.value = id
                            },
                            onResumeHistory = handleWatchHistoryResume,
                            onOpenHistory = handleWatchHistoryOpen,
                            onSearchClick = { currentScreen.value = Screen.Search },
                            onSettingsClick = { showSettings.value = true }
                        )
                    }
                    // Movies only lists films, so the type is fixed to movie rather than passed
                    // in.
                    Screen.Movies -> {
                        // The click callback here receives only an id, which is why isTv is forced
                        // to false.
                        MoviesScreen(
                            viewModel = viewModel,
                            onMovieClick = { id ->
                                isTv.value = false
                                selectedSeason.value = null
                                selectedEpisode.intValue = 1
                                resumeFromHistory.value = false
                                selectedMediaId.value = id
                            },
                            onResumeHistory = handleWatchHistoryResume,
                            onOpenHistory = handleWatchHistoryOpen,
                            onSearchClick = { currentScreen.value = Screen.Search },
                            onSettingsClick = { showSettings.value = true }
                        )
                    }
                    // Series only lists shows, so the type is fixed to TV.
                    Screen.Series -> {
                        // Like Movies, the click gives only an id and isTv is forced to true; the
                        // season stays null so the detail screen chooses its own.
                        SeriesScreen(
                            viewModel = viewModel,
                            onSeriesClick = { id ->
                                isTv.value = true
                                selectedSeason.value = null
                                selectedEpisode.intValue = 1
                                resumeFromHistory.value = false
                                selectedMediaId.value = id
                            },
                            onContinueClick = handleWatchHistoryResume,
                            onContinueLongClick = handleWatchHistoryOpen,
                            onSearchClick = { currentScreen.value = Screen.Search },
                            onSettingsClick = { showSettings.value = true }
                        )
                    }
                    // The watchlist mixes movies and shows, so each entry reports its own type.
                    Screen.Watchlist -> {
                        // The explore action just switches back to the Home tab.
                        WatchlistScreen(
                            viewModel = viewModel,
                            onMovieClick = { id, syncIsTv ->
                                isTv.value = syncIsTv
                                selectedSeason.value = null
                                selectedEpisode.intValue = 1
                                resumeFromHistory.value = false
                                selectedMediaId.value = id
                            },
                            onExploreClick = { currentScreen.value = Screen.Home }
                        )
                    }
                    // Reached through a tab item or through the search actions on Home, Movies and
                    // Series.
                    Screen.Search -> {
                        // Results can be films or shows, so the type comes from each result.
                        SearchScreen(
                            viewModel = viewModel,
                            onMovieClick = { id, syncIsTv ->
                                isTv.value = syncIsTv
                                selectedSeason.value = null
                                selectedEpisode.intValue = 1
                                resumeFromHistory.value = false
                                selectedMediaId.value = id
                            }
                        )
                    }
                    // Settings as a page inside the tabs, separate from the showSettings overlay
                    // that the top-bar actions raise.
                    Screen.Settings -> {
                        // Here back returns to Home instead of closing an overlay. Sign-in raises
                        // showAuth but leaves currentScreen on Settings, so the user comes back to
                        // this page after the auth screen closes.
                        SettingsScreen(
                            viewModel = viewModel,
                            onBack = { currentScreen.value = Screen.Home },
                            onSignInClick = { showAuth.value = true }
                        )
                    }
                }
            }
        }
    }
}
