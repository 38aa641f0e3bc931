/*
 * Renders one grid cell per index by looking up its character preset and passing a click callback
 * bound to that preset.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.CharacterPreset

class CharactersGridItemsContent(
    private val items: List<CharacterPreset>,
    private val onOpenCharacter: (CharacterPreset) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        CharacterGridItem(
            preset = item,
            onOpen = remember(item, onOpenCharacter) { { onOpenCharacter(item) } },
        )
    }
}
