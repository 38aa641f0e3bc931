/*
 * Moves id one slot earlier by removing it at index and reinserting it at index minus one. Index 0
 * is left unchanged.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MoveItemUp(
    private val index: Int,
    private val currentOrder: SnapshotStateList<String>,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        if (index > 0) {
            currentOrder.removeAt(index)
            currentOrder.add(index - 1, id)
        }
    }
}
