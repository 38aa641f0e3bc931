package com.selvoria.app.ui.screens.memory

import com.selvoria.app.data.model.LegacyMemory

// Opens the editor for a legacy memory.
internal class EditLegacyAction(
    private val viewModel: MemoryViewModel,
    private val mem: LegacyMemory,
) : Function0<Unit> { override fun invoke() {

    // The whole memory object is handed to the view model, not only a key.
    viewModel.startEditLegacy(mem)
}
}
