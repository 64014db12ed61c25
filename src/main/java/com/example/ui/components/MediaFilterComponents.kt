/*
 * The filter bar above the movie and series grids: one dropdown each for genre, year, country,
 * language and minimum rating, a clear button while any filter is set, and an all-filters sheet
 * that edits a draft of the filter and applies it at once. The bar never owns the filter; every
 * change goes to onFilterChange, and clearing goes to onClear.
 */
package com.example.ui.components

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.GenreDto
import com.example.data.model.MediaFilter
import com.example.data.model.MediaFilterCatalog
import com.example.ui.components.MediaFilterComponentsSingletons as Pieces

/** mediaType ("movies" or "series") only names the bar for tests and screen readers. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MediaFilterBar(
    filter: MediaFilter,
    genres: List<GenreDto>,
    onFilterChange: (MediaFilter) -> Unit,
    onClear: () -> Unit,
    mediaType: String,
    modifier: Modifier = Modifier
) {
    // Whether the all-filters sheet is open. This is remembered here, so it lasts across
    // recompositions but is reset to closed when the bar leaves composition.
    var showSheet by remember { mutableStateOf(false) }
    // The horizontal scroll lets the row of chips run wider than the screen instead of squeezing
    // them.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .testTag("filter_bar_$mediaType"),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AssistChip(onClick = { showSheet = true }, label = { Text("Filters") }, leadingIcon = Pieces.TuneIcon)
        // Each dropdown below follows the same pattern. The chip shows the selected option's
        // label, or the title when nothing matches. The options are built from a list in the same
        // order as the one the callback indexes, so index i always maps back to the i-th entry. A
        // null index clears only that one field of the filter.
        FilterDropdown("Genre", genres.firstOrNull { it.id == filter.genreId }?.name, Pieces.ArrowDownIcon, Pieces.CheckIcon,
            Pieces.AllText, genres.map { it.name to (it.id == filter.genreId) }) { index ->
            onFilterChange(filter.copy(genreId = index?.let { genres[it].id }))
        }
        // The year options are matched by their id rather than by object, so a yearFilter equal in
        // id to a catalog entry is still checked.
        FilterDropdown("Year", filter.yearFilter?.label, Pieces.ArrowDownIcon, Pieces.CheckIcon, Pieces.AnyYearText,
            MediaFilterCatalog.yearOptions.map { it.label to (it.id == filter.yearFilter?.id) }) { index ->
            onFilterChange(filter.copy(yearFilter = index?.let { MediaFilterCatalog.yearOptions[it] }))
        }
        // Country and language are matched by code. A code that is in no catalog entry leaves the
        // chip showing its title.
        FilterDropdown("Country", MediaFilterCatalog.countryOptions.firstOrNull { it.code == filter.countryCode }?.label,
            Pieces.ArrowDownIcon, Pieces.CheckIcon, Pieces.AllCountriesText,
            MediaFilterCatalog.countryOptions.map { it.label to (it.code == filter.countryCode) }) { index ->
            onFilterChange(filter.copy(countryCode = index?.let { MediaFilterCatalog.countryOptions[it].code }))
        }
        FilterDropdown("Language", MediaFilterCatalog.languageOptions.firstOrNull { it.code == filter.languageCode }?.label,
            Pieces.ArrowDownIcon, Pieces.CheckIcon, Pieces.AllLanguagesText,
            MediaFilterCatalog.languageOptions.map { it.label to (it.code == filter.languageCode) }) { index ->
            onFilterChange(filter.copy(languageCode = index?.let { MediaFilterCatalog.languageOptions[it].code }))
        }
        // Ratings are shown with a plus sign, so a minRating of 7 reads "7+" both on the chip and
        // in the menu.
        FilterDropdown("Rating", filter.minRating?.let { "$it+" }, Pieces.ArrowDownIcon, Pieces.CheckIcon, Pieces.AnyText,
            MediaFilterCatalog.ratingOptions.map { "$it+" to (it == filter.minRating) }) { index ->
            onFilterChange(filter.copy(minRating = index?.let { MediaFilterCatalog.ratingOptions[it] }))
        }
        // The clear button appears only while hasAnyFilter is true, and it calls onClear instead
        // of building an empty filter itself.
        if (filter.hasAnyFilter) {
            TextButton(onClick = onClear, modifier = Modifier.testTag("filter_clear_$mediaType")) {
                Pieces.ClearIcon()
                Pieces.ResetText()
            }
        }
    }
    if (showSheet) {
        // The draft is remembered inside the if, so it is seeded from the current filter every
        // time the sheet opens and thrown away when it closes. Edits reach the caller only through
        // Apply.
        var draft by remember { mutableStateOf(filter) }
        ModalBottomSheet(onDismissRequest = { showSheet = false }) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("All Filters", style = MaterialTheme.typography.titleMedium)
                // The sheet reuses this same bar on the draft: its changes replace the draft, and
                // its clear resets the draft to a default MediaFilter. The "_sheet" suffix keeps
                // its test tags apart from the outer bar's.
                MediaFilterBar(draft, genres, { draft = it }, { draft = MediaFilter() }, "${mediaType}_sheet")
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Reset calls the outer onClear, so it clears the real filter at once, not
                    // just the draft, and then closes the sheet.
                    OutlinedButton(onClick = { onClear(); showSheet = false }, content = Pieces.OutlinedButtonResetText)
                    // Apply hands the whole draft to onFilterChange in one call, then closes the
                    // sheet.
                    Button(onClick = { onFilterChange(draft); showSheet = false }, content = Pieces.ButtonApplyFiltersText)
                }
            }
        }
    }
}

/** A chip that opens a menu: the "none" entry first, then the options, the chosen one checked. */
@Composable
private fun FilterDropdown(
    title: String,
    selectedLabel: String?,
    arrowIcon: @Composable () -> Unit,
    checkIcon: @Composable () -> Unit,
    noneText: @Composable () -> Unit,
    options: List<Pair<String, Boolean>>,
    onSelect: (Int?) -> Unit
) {
    // Whether this chip's menu is open. Each dropdown keeps its own flag, so opening one menu does
    // not open the others.
    var expanded by remember { mutableStateOf(false) }
    Box {
        AssistChip(
            onClick = { expanded = true },
            label = { Text(selectedLabel ?: title) },
            trailingIcon = arrowIcon,
            modifier = Modifier.testTag("filter_$title")
        )
        // The menu is anchored to the chip inside the same Box. Tapping outside it only closes the
        // menu and leaves the filter unchanged.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The "none" entry always comes first and reports null. Every option below it reports
            // its zero-based position in options.
            DropdownMenuItem(text = noneText, onClick = { expanded = false; onSelect(null) })
            options.forEachIndexed { index, (label, chosen) ->
                DropdownMenuItem(
                    text = { Text(label) },
                    trailingIcon = if (chosen) checkIcon else null,
                    onClick = { expanded = false; onSelect(index) }
                )
            }
        }
    }
}
