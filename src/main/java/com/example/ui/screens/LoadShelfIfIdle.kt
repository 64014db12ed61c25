/*
 * Gates shelf loading on the home state rather than loading unconditionally.
 */
package com.example.ui.screens

import androidx.compose.runtime.State
import com.example.data.model.HomeCategoryItem
import com.example.ui.viewmodel.HomeUiState
import com.example.ui.viewmodel.MovieViewModel

/**
 * Loads the category shelf unless the home screen is already loading.
 */
internal suspend fun loadShelfIfIdle(
    viewModel: MovieViewModel,
    cat: HomeCategoryItem,
    homeState: State<HomeUiState>,
) {
    // The state is read once per call, so a load that starts after this check is not seen here.
    if (!homeState.value.isLoading) {
        viewModel.ensureCategoryShelfLoaded(cat)
    }
}
