package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ItemVisibilityChange(
    private val hiddenState: SnapshotStateMap<String, Boolean>,
    private val id: String,
) : (Boolean) -> Unit {
    /**
     * Each call overwrites the entry for id; the first call adds it.
     */
    override fun invoke(visible: Boolean) {
        // The map tracks hidden items, so a visible item is stored as not hidden.
        hiddenState[id] = !visible
    }
}
