/*
 * Moves id one slot later by removing it at index and reinserting it at index plus one. An item
 * already at lastIndex stays where it is.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MoveItemDown(
    private val index: Int,
    private val currentOrder: SnapshotStateList<String>,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        if (index < currentOrder.lastIndex) {
            currentOrder.removeAt(index)
            currentOrder.add(index + 1, id)
        }
    }
}
