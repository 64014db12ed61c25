/*
 * The sign-in page, shown to a signed-out user and from Settings: register (name, email,
 * password), log in (email or public Filmo ID, password), or skip and continue with a guest ID.
 * It shows the busy state, the error or success message of the last request and why an earlier
 * guest session ended; Back is offered only when it was opened from Settings.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.tmdbSecondary
import com.example.ui.viewmodel.MovieViewModel
import com.example.ui.screens.AuthScreenSingletons as Pieces

/**
 * Shows the sign-in and registration form. It reads the auth and session state from the view model
 * and sends every action back to it, and keeps only the tab choice and the typed text locally.
 */
@Composable
fun AuthScreen(viewModel: MovieViewModel, signInMode: Boolean, onBack: () -> Unit) {
    // Both flows are collected, so a change in the request state or the session recomposes the
    // page.
    val auth by viewModel.authUiState.collectAsState()
    val session by viewModel.userSession.collectAsState()
    // 0 means the Log In tab and 1 means Register. The value is passed straight to TabRow as the
    // selected index, so it must match the order of the Tab calls.
    var registering by remember { mutableIntStateOf(0) }
    // The typed text is kept across tab switches. A name entered on Register is still there on Log
    // In.
    var name by remember { mutableStateOf("") }
    var identifier by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(24.dp)
            .testTag("auth_screen"),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (signInMode) IconButton(onClick = onBack, modifier = Modifier.testTag("auth_back"), content = Pieces.backIcon)
        Text("Welcome to Filmo", fontSize = 26.sp, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.onBackground)
        Text("Sign in to keep your watchlist and share it with friends.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        session.expiredNotice?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("auth_expired_notice")) }
        TabRow(selectedTabIndex = registering) {
            // Switching tabs clears the view model's messages, so an error from one mode is not
            // shown under the other.
            Tab(selected = registering == 0, onClick = { registering = 0; viewModel.clearAuthMessages() }, text = { Text("Log In") },
                modifier = Modifier.testTag("auth_tab_login"))
            Tab(selected = registering == 1, onClick = { registering = 1; viewModel.clearAuthMessages() }, text = { Text("Register") },
                modifier = Modifier.testTag("auth_tab_register"))
        }
        if (registering == 1) {
            OutlinedTextField(name, { name = it }, label = Pieces.nameLabel, placeholder = Pieces.namePlaceholder,
                leadingIcon = Pieces.nameIcon, singleLine = true, modifier = Modifier.fillMaxWidth().testTag("auth_name"))
        }
        // One field serves both modes. Register treats it as an email, and Log In also accepts a
        // Filmo ID. Only the label changes between the tabs.
        OutlinedTextField(identifier, { identifier = it }, label = { Text(if (registering == 1) "Email" else "Email or Filmo ID") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth().testTag("auth_identifier"))
        // The password is masked while shown, but the real value is what gets sent.
        OutlinedTextField(password, { password = it }, label = Pieces.passwordLabel, leadingIcon = Pieces.passwordIcon,
            singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth().testTag("auth_password"))
        auth.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("auth_error")) }
        auth.successMessage?.let { Text(it, color = tmdbSecondary, modifier = Modifier.testTag("auth_success")) }
        // Which call is made depends on the current tab. Both buttons are disabled while a request
        // is submitting, which blocks a second request until the first one finishes.
        Button(
            onClick = {
                if (registering == 1) viewModel.registerUser(name, identifier, password) else viewModel.loginUser(identifier, password)
            },
            enabled = !auth.isSubmitting,
            colors = ButtonDefaults.buttonColors(containerColor = tmdbSecondary),
            modifier = Modifier.fillMaxWidth().testTag("auth_submit")
        ) {
            // While submitting, a small spinner replaces the button text, so the button stays the
            // same height.
            if (auth.isSubmitting) CircularProgressIndicator(Modifier.padding(2.dp), strokeWidth = 2.dp)
            else Text(if (registering == 1) "Create Account" else "Log In", fontWeight = FontWeight.Bold)
        }
        // The guest call gets the typed name, or null when the name is blank. Because the name is
        // kept across tabs, a name typed on Register is still passed from the Log In tab.
        OutlinedButton(
            onClick = { viewModel.continueAsGuest(name.ifBlank { null }) },
            enabled = !auth.isSubmitting,
            modifier = Modifier.fillMaxWidth().testTag("auth_guest"),
            content = Pieces.guestSkipLabel
        )
        // The account line is shown only while the session reports a signed-in user, centred under
        // the buttons.
        if (session.isSignedIn) {
            Text("Signed in as ${session.displayName} (${session.publicId})", color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
