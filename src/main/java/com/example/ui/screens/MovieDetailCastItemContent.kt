/*
 * Renders the cast member at an index of items as a CastCard.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.model.CastMemberDto

internal class MovieDetailCastItemContent(
    private val items: List<CastMemberDto>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws rather than rendering nothing.
        val actor = items[index]
        CastCard(actor = actor)
    }
}
