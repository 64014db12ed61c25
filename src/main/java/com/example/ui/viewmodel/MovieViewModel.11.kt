/*
 * Drives guest sign-in, sign-out and the shared-watchlist screen by calling MovieRepository inside
 * viewModelScope and writing the outcome into two private state flows, one for auth and one for
 * the shared watchlist. Each action first sets a busy flag synchronously, then launches a
 * coroutine that replaces or copies that state with the result. Loading the shared list depends on
 * the repository's session flow, so nothing loads until a session exists. A successful guest
 * sign-in starts a silent load, and sign-out resets both flows.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.local.UserSessionState
import com.example.data.local.WatchlistEntity
import com.example.data.model.SharedWatchlistEntryDto
import com.example.data.repository.MovieRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MovieViewModel(
    application: Application
) : AndroidViewModel(application) {

    // ── Repositories ──────────────────────────────────────────
    private val repository = MovieRepository(application)
    // ── Sign-in / auth ──────────────────────────────────────────
    private val _authUiState = MutableStateFlow(AuthUiState())
    /**
     * Keeps loading errors and share feedback in separate fields, so a failed share never
     * overwrites a load error and the reverse.
     */
    private val _sharedWatchlistState = MutableStateFlow(SharedWatchlistUiState())

    /**
     * Read through .value at call time, so the session state at the moment of the call decides
     * whether a load runs.
     */
    private val userSession: StateFlow<UserSessionState> = repository.userSessionFlow


    // ── Guest auth ──────────────────────────────────────────────
    fun continueAsGuest(displayName: String? = null) {
        // Replacing the whole state clears any earlier error or hint while the request is in
        // flight.
        _authUiState.value = AuthUiState(isSubmitting = true)
        viewModelScope.launch {
            try {
                val authResp = repository.continueAsGuest(displayName)
                if (authResp.ok && authResp.user != null) {
                    _authUiState.value = AuthUiState(
                        persistHint = authResp.message ?: "Guest ID active: ${authResp.user.publicId}"
                    )
                    // Runs silently, so a failed fetch right after sign-in shows no error and no
                    // loading state.
                    loadSharedWatchlist(silent = true)
                } else {
                    _authUiState.value = AuthUiState(
                        error = authResp.error ?: "Could not start guest session."
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope ends the coroutine instead of being
                // caught below and shown as a server error.
                throw e
            } catch (e: Exception) {
                _authUiState.value = AuthUiState(
                    error = e.localizedMessage ?: "Unable to reach server."
                )
            }
        }
    }

    // ── Sign out ────────────────────────────────────────────────
    fun signOutUser() {
        // The repository signs out first, then both UI states go back to defaults so no items or
        // messages from the old session remain.
        repository.signOutUser()
        _authUiState.value = AuthUiState()
        _sharedWatchlistState.value = SharedWatchlistUiState()
    }

    // ── Clear auth messages ─────────────────────────────────────
    fun clearAuthMessages() {
        repository.userSessionManager.clearExpiredNotice()
        // Keeps isSubmitting, so a guest request still in flight stays shown as busy while the
        // hint and error are cleared.
        _authUiState.value = AuthUiState(isSubmitting = _authUiState.value.isSubmitting)
    }

    // ── Shared watchlist ────────────────────────────────────────
    // A silent load shows no loading state and reports no error.
    fun loadSharedWatchlist(silent: Boolean = false) {
        // Returns with no state change when signed out, so isLoading is never set without a fetch
        // to reset it.
        if (!userSession.value.isSignedIn) return
        if (!silent) {
            _sharedWatchlistState.update { it.copy(isLoading = true, error = null) }
        }
        viewModelScope.launch {
            // Failures come back through onFailure rather than as a thrown exception; a silent
            // failure still sets isLoading false and clears any older error.
            repository.fetchSharedWatchlist()
                .onSuccess { items ->
                    _sharedWatchlistState.update { it.copy(items = items, isLoading = false, error = null) }
                }
                .onFailure { error ->
                    _sharedWatchlistState.update { state ->
                        state.copy(
                            isLoading = false,
                            error = if (silent) null else (error.localizedMessage ?: "Failed to load shared watchlist."),
                        )
                    }
                }
        }
    }

    fun shareWatchlistItems(
        targetUserId: String,
        items: List<WatchlistEntity>,
        note: String? = null,
    ) {
        // Clears both share fields up front so only the feedback from the latest attempt is shown.
        _sharedWatchlistState.update { state ->
            state.copy(isSubmitting = true, shareMessage = null, shareError = null)
        }
        viewModelScope.launch {
            try {
                val resp = repository.shareWatchlistItems(
                    targetUserId = targetUserId,
                    items = items,
                    note = note,
                )
                // A false ok is a rejection reported by the server; thrown exceptions are handled
                // below with different fallback text.
                if (resp.ok) {
                    // With no server message, sharedCount 3 and targetUserId "u1" give "Shared 3
                    // title(s) with u1!".
                    _sharedWatchlistState.update {
                        it.copy(
                            isSubmitting = false,
                            shareError = null,
                            shareMessage = resp.message ?: "Shared ${resp.sharedCount} title(s) with ${resp.targetUserId}!",
                        )
                    }
                } else {
                    _sharedWatchlistState.update {
                        it.copy(
                            isSubmitting = false,
                            shareMessage = null,
                            shareError = resp.error ?: "Could not share watchlist.",
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _sharedWatchlistState.update {
                    it.copy(
                        isSubmitting = false,
                        shareMessage = null,
                        shareError = e.localizedMessage ?: "Failed to reach server.",
                    )
                }
            }
        }
    }

    fun clearShareFeedback() {
        _sharedWatchlistState.update { it.copy(shareError = null, shareMessage = null) }
    }

    fun saveSharedItemToMyWatchlist(item: SharedWatchlistEntryDto) {
        // Changes no UI state, so the outcome of the save is not reported.
        viewModelScope.launch {
            repository.saveSharedItemToMyWatchlist(item)
        }
    }

    fun dismissSharedWatchlistItem(shareId: Long) {
        // Removes the item from the list before the server call so the screen updates at once; a
        // failed dismiss does not put it back.
        _sharedWatchlistState.update { state ->
            state.copy(items = state.items.filterNot { it.shareId == shareId })
        }
        viewModelScope.launch {
            repository.dismissSharedWatchlistItem(shareId)
        }
    }

}
