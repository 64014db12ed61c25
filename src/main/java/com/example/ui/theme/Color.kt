/*
 * Defines the fixed color constants that the theme's color schemes and other UI code draw from,
 * grouped into brand, dark, light and rating sets.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// ── Primary brand colors ────────────────────────────────────────────────────
val TmdbPrimary = Color(0xFF831010)
val tmdbSecondary = Color(0xFFE50914)
val TmdbTertiary = Color(0xFFFF4D4D)

// ── Dark palette ────────────────────────────────────────────────────────────
val DarkBackground = Color(0xFF0B0B0D)
val DarkSurface = Color(0xFF141416)
val DarkSurfaceVariant = Color(0xFF1F1F24)
val DarkCardBorder = Color(0xFF2E2E36)
val DarkTextPrimary = Color(0xFFFFFFFF)      // pure white
val DarkTextSecondary = Color(0xFFB3B3B3)
val DarkAccentCyan = Color(0xFFE50914)
val DarkAccentGreen = Color(0xFF46D369)
val darkAccentGold = Color(0xFFF5C518)
/**
 * DarkAccentRed, DarkAccentCyan, tmdbSecondary and RatingLow hold the same value but are separate
 * constants, so editing one leaves the others unchanged.
 */
val DarkAccentRed = Color(0xFFE50914)
// ── Light palette ───────────────────────────────────────────────────────────
val LightBackground = Color(0xFFFAFAFA)
val LightSurface = Color(0xFFFFFFFF)         // pure white
val LightSurfaceVariant = Color(0xFFF3F3F5)
val LightCardBorder = Color(0xFFE0E0E5)
val LightTextPrimary = Color(0xFF141414)
val LightTextSecondary = Color(0xFF66666E)


// ── Rating colors ───────────────────────────────────────────────────────────
val RatingHigh = Color(0xFF46D369)
/**
 * Each rating level pairs a main color with a Track color, so changing one level usually means
 * editing both together.
 */
val RatingHighTrack = Color(0xFF1B3B24)
val RatingMedium = Color(0xFFF5C518)
val RatingMediumTrack = Color(0xFF42390D)
val RatingLow = Color(0xFFE50914)
val RatingLowTrack = Color(0xFF4F1116)
