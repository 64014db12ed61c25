/*
 * Holds fixed Compose content for the media filter UI: 16 dp Material icons for drop-down arrows,
 * checks and the header tune glyph, short 12 sp text labels, and two RowScope button labels. Every
 * value is a property of one object, so each caller that passes it into a slot such as an icon or
 * button content parameter gets the same lambda instance. Nothing here reads state. The only
 * outside input is tmdbSecondary for the check tint, so appearance changes only through that theme
 * color or these literals.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.tmdbSecondary

/**
 * Composable singletons (icons and labels) used by the filter components.
 * Each lambda is created once and reused across recompositions.
 */
internal object MediaFilterComponentsSingletons {

    /** Filter header tune icon singleton */
    internal val TuneIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Tune,
            contentDescription = "All Filters",
            modifier = Modifier.size(16.dp)
        )
    }

    /** Dropdown arrow icon singleton */
    internal val ArrowDownIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
    }

    /** Check icon singleton, tinted with the secondary theme color */
    internal val CheckIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = tmdbSecondary
        )
    }

    /**
     * A 12 sp Reset label at default weight, unlike OutlinedButtonResetText below, which is
     * semi-bold and needs a RowScope receiver.
     */
    internal val ResetText: @Composable () -> Unit = {
        Text(
            text = "Reset",
            fontSize = 12.sp
        )
    }

    /**
     * Sized 15 dp rather than 16 dp. Apart from TuneIcon, it is the only icon here with a content
     * description, so accessibility services announce it.
     */
    internal val ClearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "Clear filters",
            modifier = Modifier.size(15.dp)
        )
    }

    /**
     * The label text is a hard-coded literal rather than a string resource, so it does not follow
     * the device language; the same holds for the labels below.
     */
    internal val AllText: @Composable () -> Unit = {
        Text(
            text = "All",
            fontSize = 12.sp
        )
    }

    internal val AnyYearText: @Composable () -> Unit = {
        Text(
            text = "Any Year",
            fontSize = 12.sp
        )
    }

    internal val AllCountriesText: @Composable () -> Unit = {
        Text(
            text = "All Countries",
            fontSize = 12.sp
        )
    }

    internal val AllLanguagesText: @Composable () -> Unit = {
        Text(
            text = "All Languages",
            fontSize = 12.sp
        )
    }

    internal val AnyText: @Composable () -> Unit = {
        Text(
            text = "Any",
            fontSize = 12.sp
        )
    }

    /**
     * Declared as a RowScope extension so it matches the content parameter of Material 3 buttons,
     * which lay their content out in a Row.
     */
    internal val OutlinedButtonResetText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Reset",
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Bold, one step heavier than the SemiBold Reset label, so this action reads as the primary
     * one beside it.
     */
    internal val ButtonApplyFiltersText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Apply Filters",
            fontWeight = FontWeight.Bold
        )
    }
}
