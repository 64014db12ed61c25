/*
 * Binds a view model and a category into a no-argument action that reloads that shelf, passing
 * true unlike the idle-gated load.
 */
package com.example.ui.screens

import com.example.data.model.HomeCategoryItem
import com.example.ui.viewmodel.MovieViewModel

internal class ShelfRetryAction(
    private val viewModel: MovieViewModel,
    private val cat: HomeCategoryItem
) : () -> Unit {
    override fun invoke() {
        viewModel.ensureCategoryShelfLoaded(cat, true)
    }
}
