/*
 * Renders one short-term legacy memory row: the index picks a LegacyMemory from items, and
 * remembered edit and delete handlers are passed with it to LegacyMemoryItem.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.LegacyMemory

class ShortTermLegacyItemContent(
    private val items: List<LegacyMemory>,
    private val viewModel: MemoryViewModel,
    private val deleteLegacyItemDelegate: MutableState<LegacyMemory?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
            val memory: LegacyMemory = items.get(index)
            val onClick: () -> Unit = remember(viewModel, memory) { EditLegacyAction(viewModel, memory) }
            // DeleteLegacyAction receives this memory and the shared delete-target state; it is
            // keyed only on memory, so the delegate captured first is kept.
            val onDelete: () -> Unit = remember(memory) { DeleteLegacyAction(memory, deleteLegacyItemDelegate) }
            LegacyMemoryItem(memory, onClick, onDelete)
    }

}
