/*
 * Renders one list row per index from its character preset, with an open callback bound to that
 * preset.
 */
package com.selvoria.app.ui.screens.characters

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.CharacterPreset

class CharactersListItemsContent(
  private val items: List<CharacterPreset>,
  private val onOpenCharacter: (CharacterPreset) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    CharacterListItem(
      preset = item,
      onOpen = remember(item, onOpenCharacter) { { onOpenCharacter(item) } },
    )
  }
}
