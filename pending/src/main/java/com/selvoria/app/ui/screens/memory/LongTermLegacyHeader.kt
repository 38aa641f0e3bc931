package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

import com.selvoria.app.R
import com.selvoria.app.data.model.LegacyMemory

// Section header of the legacy long-term memories.
internal class LongTermLegacyHeader(
    private val longTermLegacy: List<LegacyMemory>,
) : Function3<LazyItemScope, Composer, Int, Unit> { override fun invoke(item: LazyItemScope, c: Composer, r: Int) {

    // When the change flags report nothing new and skipping is allowed, the existing header is
    // kept.
    if ((r and 0x11) == 16 && c.skipping) {
        c.skipToGroupEnd()
        return
    }
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(260153064, r, -1, "com.selvoria.app.ui.screens.memory.MemoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MemoryScreen.kt:590)")
    }
    // The title is always the same string. The subtitle puts the number of legacy memories into
    // memory_count_format.
    com.selvoria.app.ui.components.SectionHeader(title = androidx.compose.ui.res.stringResource(id = R.string.memory_long_term_legacy), subtitle = androidx.compose.ui.res.stringResource(id = R.string.memory_count_format, longTermLegacy.size))
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
    }
}
}
