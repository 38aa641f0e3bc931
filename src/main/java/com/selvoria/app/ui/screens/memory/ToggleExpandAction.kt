package com.selvoria.app.ui.screens.memory

import com.selvoria.app.data.model.MemoryFile

// Expands or collapses a memory file card.
internal class ToggleExpandAction(
    private val viewModel: MemoryViewModel,
    private val file: MemoryFile,
) : Function0<Unit> { override fun invoke() {

    // Expansion is keyed by path, so cards with the same path toggle together.
    viewModel.toggleExpand(file.path)
}
}
