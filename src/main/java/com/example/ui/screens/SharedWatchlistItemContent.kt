/*
 * Draws one entry of the shared-watchlist list as a SharedWatchlistCard, given the item scope, the
 * entry's index, the composer and a change mask. It reads the entry from items by index and marks
 * it as saved when its media key is in watchlistMediaKeys. It then builds three callbacks: open
 * details, save with a toast, and dismiss. Each callback is cached in a composer slot and rebuilt
 * only when what it captures changes, so the card gets the same lambda instances across
 * recompositions.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.local.WatchlistEntity
import com.example.data.model.SharedWatchlistEntryDto
import com.example.ui.viewmodel.MovieViewModel

// Item content of the shared-watchlist list: one SharedWatchlistCard per entry.
class SharedWatchlistItemContent(
    private val items: List<SharedWatchlistEntryDto>,
    private val onMovieClick: Function2<Int, Boolean, Unit>,
    private val viewModel: MovieViewModel,
    private val context: Context,
    private val watchlistMediaKeys: State<Set<String>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var changed = changed
        // The scope's change bits are filled in only when the caller left them blank: 4 if the
        // composer reports the scope as changed, 2 if not.
        if ((changed and 6) == 0) {
            changed = changed or if (composer.changed(scope)) 4 else 2
        }
        // The index gets the same treatment, with 32 for changed and 16 for unchanged.
        if ((changed and 48) == 0) {
            changed = changed or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when the masked bits equal 146 while the composer is skipping.
        // For example, scope 2 + index 16 + bit 128 from the caller gives 146, while a changed
        // index gives 130 and forces a redraw.
        if ((changed and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            val item = items[index]
            composer.startReplaceGroup(719347604)
            sourceInformation(
                composer,
                "C*738@37305L53,739@37411L441,747@37902L60,735@37109L887:WatchlistScreen.kt#2thlc2",
            )
            // Reading value subscribes this content to the key set, so the card redraws when the
            // set changes.
            val isSaved = watchlistMediaKeys.value.contains(WatchlistEntity.createMediaKey(item.mediaId, item.isTv))
            sourceInformationMarkerStart(composer, 1824332306, "CC(remember):WatchlistScreen.kt#9igjgp")
            val localOnMovieClick = this.onMovieClick
            val changedClick = composer.changed(localOnMovieClick) or composer.changed(item)
            // Remembered slots are read in call order, so these three blocks must keep their order
            // and must never run conditionally.
            var rememberedClick = composer.rememberedValue()
            // The slot holds Empty on first composition; after that, a new lambda is built only
            // when onMovieClick or the entry changed.
            if (changedClick || rememberedClick == Composer.Companion.Empty) {
                rememberedClick = { localOnMovieClick.invoke(item.mediaId, item.isTv) }
                composer.updateRememberedValue(rememberedClick)
            }
            val localOnClick = rememberedClick as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1824336086, "CC(remember):WatchlistScreen.kt#9igjgp")
            val localViewModel = this.viewModel
            val localContext = this.context
            val changedSave = composer.changedInstance(localViewModel) or composer.changed(item) or
                composer.changedInstance(localContext)
            var rememberedSave = composer.rememberedValue()
            // Rebuilt when the view model, entry or context changes; it saves first, then shows a
            // short toast naming the title.
            if (changedSave || rememberedSave == Composer.Companion.Empty) {
                rememberedSave = {
                    localViewModel.saveSharedItemToMyWatchlist(item)
                    Toast
                        .makeText(localContext, "Saved " + item.title + " to your Watchlist", Toast.LENGTH_SHORT)
                        .show()
                }
                composer.updateRememberedValue(rememberedSave)
            }
            val localOnSave = rememberedSave as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1824351417, "CC(remember):WatchlistScreen.kt#9igjgp")
            val changedDismiss = composer.changedInstance(localViewModel) or composer.changed(item)
            var rememberedDismiss = composer.rememberedValue()
            // Dismissal is keyed by the entry's shareId, not its mediaId.
            if (changedDismiss || rememberedDismiss == Composer.Companion.Empty) {
                rememberedDismiss = { localViewModel.dismissSharedWatchlistItem(item.shareId) }
                composer.updateRememberedValue(rememberedDismiss)
            }
            val localOnDismiss = rememberedDismiss as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            SharedWatchlistCard(
                item,
                isSaved,
                localOnClick,
                localOnSave,
                localOnDismiss,
                null,
                composer,
                0,
                32,
            )
            // Pairs with startReplaceGroup above on the non-skipped path.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
