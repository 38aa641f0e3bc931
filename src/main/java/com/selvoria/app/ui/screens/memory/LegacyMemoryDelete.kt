package com.selvoria.app.ui.screens.memory

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.LegacyMemory

/**
 * Click handler that puts this memory into the shared delete-target state.
 */
internal class LegacyMemoryDelete(
    private val memory: LegacyMemory,
    private val deleteLegacyItemDelegate: MutableState<LegacyMemory?>
) : Function0<Unit> {
    override fun invoke() {
        deleteLegacyItemDelegate.value = memory
    }
}
