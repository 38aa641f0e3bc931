/*
 * Saves one thinking card's expand or collapse choice in an observable map.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.selvoria.app.data.model.ThinkingCard

class ExpansionToggleCallback(
    private val progressCardExpansionOverrides: SnapshotStateMap<String, Boolean>,
    private val card: ThinkingCard
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        // Keyed by card id, so later calls overwrite earlier ones.
        progressCardExpansionOverrides[card.id] = expanded
    }
}
