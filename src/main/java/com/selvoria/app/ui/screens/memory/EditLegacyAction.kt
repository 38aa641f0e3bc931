package com.selvoria.app.ui.screens.memory

import com.selvoria.app.data.model.LegacyMemory

/**
 * Click handler bound to one memory; it passes that memory to startEditLegacy, which opens the
 * editor for it.
 */
internal class EditLegacyAction(
    private val viewModel: MemoryViewModel,
    private val mem: LegacyMemory,
) : Function0<Unit> {
    override fun invoke() {
        // The whole memory object is handed to the view model, not only a key.
        viewModel.startEditLegacy(mem)
    }

}
