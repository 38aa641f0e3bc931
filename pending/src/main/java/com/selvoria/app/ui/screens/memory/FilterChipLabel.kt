package com.selvoria.app.ui.screens.memory

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.text.style.TextOverflow

// Single-line label of a character filter chip.
internal class FilterChipLabel(
    private val label: String,
) : Function2<Composer, Int, Unit> { override fun invoke(c: Composer, r: Int) {

    // When the change flags report nothing new and skipping is allowed, the existing label is
    // kept.
    if ((r and 0x3) == 2 && c.skipping) {
        c.skipToGroupEnd()
        return
    }
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(644707967, r, -1, "com.selvoria.app.ui.screens.memory.MemoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MemoryScreen.kt:561)")
    }
    // Long character names are cut to one line with an ellipsis, so every chip keeps the same
    // height.
    Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis)
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
    }
}
}
