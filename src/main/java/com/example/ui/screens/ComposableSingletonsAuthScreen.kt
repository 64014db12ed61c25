/*
 * Holds fixed composable content blocks for an authentication screen: a back-arrow icon, label,
 * placeholder and leading icons for a name field and a password field, and the inner row of a
 * guest-skip button. Each block is a val on a singleton object, so it is created once and every
 * caller receives the same lambda instance. Theme colours are read inside each lambda, so they
 * follow the active MaterialTheme each time the block is composed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.darkAccentGold

object AuthScreenSingletons {
    /**
     * The "Back" description is what accessibility services announce for this icon-only control.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = MaterialTheme.colorScheme.onBackground
        )
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text("Your Name")
    }

    internal val namePlaceholder: @Composable () -> Unit = {
        Text("e.g. Rahul Sharma")
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val nameIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Person,
            contentDescription = null
        )
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text("Password")
    }

    internal val passwordIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Lock,
            contentDescription = null
        )
    }

    /**
     * The RowScope receiver means this block can only be invoked inside a Row-based content slot.
     * The icon uses a fixed gold tint that ignores the theme, while the text follows onBackground.
     */
    internal val guestSkipLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Schedule,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = darkAccentGold
        )
        Spacer(Modifier.width(8.dp))
        Text(
            "Skip & Continue with Guest ID",
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold
        )
    }
}
