/*
 * Builds dark and light Material 3 color schemes from the shared color constants and applies one
 * of them through CineHubTheme. The theme composable picks a scheme from darkTheme, which defaults
 * to dark. It then tints the hosting window's status and navigation bars with the scheme
 * background, sets the bar icon appearance to contrast with that background, and wraps the content
 * in MaterialTheme. Roles not named in either scheme fall back to the defaults of darkColorScheme
 * or lightColorScheme.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// ── Dark Color Scheme ────────────────────────────────────────────────────────

private val CineHubDarkColorScheme = darkColorScheme(
    // Primary
    primary = tmdbSecondary,
    onPrimary = Color.White,
    primaryContainer = TmdbPrimary,
    onPrimaryContainer = Color.White,

    // Secondary
    secondary = TmdbTertiary,
    onSecondary = Color.White,
    secondaryContainer = DarkSurfaceVariant,
    onSecondaryContainer = Color.White,

    // Tertiary
    tertiary = darkAccentGold,

    // Background & Surface
    background = DarkBackground,
    onBackground = DarkTextPrimary,
    surface = DarkSurface,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkTextSecondary,

    // Error
    error = DarkAccentRed,

    // Outline
    outline = DarkCardBorder,
)

// ── Light Color Scheme ───────────────────────────────────────────────────────

private val CineHubLightColorScheme = lightColorScheme(
    // Primary
    primary = tmdbSecondary,
    onPrimary = Color.White,
    primaryContainer = tmdbSecondary.copy(alpha = 0.14f),
    onPrimaryContainer = TmdbPrimary,

    // Secondary
    secondary = TmdbPrimary,
    onSecondary = Color.White,
    secondaryContainer = LightSurfaceVariant,
    onSecondaryContainer = LightTextPrimary,

    // Tertiary
    tertiary = darkAccentGold,

    // Background & Surface
    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,

    // Error
    error = DarkAccentRed,

    // Outline
    outline = LightCardBorder,
)

// ── Theme Composable ─────────────────────────────────────────────────────────

@Composable
fun CineHubTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) CineHubDarkColorScheme else CineHubLightColorScheme

    val view = LocalView.current
    // Edit mode, as in previews, skips the window work; SideEffect runs after each successful
    // composition, so the bars follow darkTheme whenever it changes.
    if (!view.isInEditMode) {
        SideEffect {
            // A window is found only when the view's context is itself an Activity; any other
            // context yields null, and the block makes no bar changes.
            val window = (view.context as? Activity)?.window
            // Tint the system bars with the theme background
            window?.statusBarColor = colorScheme.background.toArgb()
            window?.navigationBarColor = colorScheme.background.toArgb()
            val insetsController = WindowCompat.getInsetsController(window ?: return@SideEffect, view)
            // A light appearance means dark icons, so the light theme (darkTheme false) gets dark
            // icons on its light background and the dark theme gets light icons.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
