package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import java.util.LinkedHashMap

// Horizontally scrolling chips: one for "all characters" (null) and one per character.
internal class CharacterFilterRow(
    private val viewModel: MemoryViewModel,
    private val characterOptions: LinkedHashMap<String, String>,
    private val selectedChar: State<String?>,
) : Function3<LazyItemScope, Composer, Int, Unit> { override fun invoke(item: LazyItemScope, c: Composer, r: Int) {

    // When the change flags report nothing new and skipping is allowed, the existing row is kept.
    if ((r and 0x11) == 16 && c.skipping) {
        c.skipToGroupEnd()
        return
    }
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(1783526669, r, -1, "com.selvoria.app.ui.screens.memory.MemoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MemoryScreen.kt:546)")
    }
    // The row scrolls sideways, so any number of characters fits without wrapping.
    Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The "all" chip is selected only while no character is chosen, meaning selectedChar is
        // null.
        FilterChip(
            selected = selectedChar.value == null,
            onClick = {
                viewModel.selectCharacter(null) },
            label = `ComposableSingletons$MemoryScreenKt`.INSTANCE.`getLambda-11$app_release`()
        )
        // LinkedHashMap iterates in insertion order, so chips keep that order. The id key is what
        // is matched against the selection.
        for ((id, name) in characterOptions) {
            FilterChip(
                selected = selectedChar.value == id,
                onClick = { viewModel.selectCharacter(id) },
                label = androidx.compose.runtime.internal.ComposableLambdaKt.rememberComposableLambda(644707967, true, FilterChipLabel(name), c, 54)
            )
        }
    }
    if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd()
    }
}
}
