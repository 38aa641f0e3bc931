/*
 * Builds the book info card item, resolving the names of characters bound to the current book and
 * routing toggle and bind clicks to the view model and a dialog flag.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.WorldBook

internal class WorldBookInfoItem(
    private val vm: WorldBookViewModel,
    private val bookState: State<WorldBook?>,
    private val charactersState: State<List<CharacterPreset>>,
    private val showBindCharacterDialog: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val book = bookState.value
        val characterIds = book?.characterIds ?: emptyList()
        val characterMap = charactersState.value
        // A character matches when its id or its name appears in the book's characterIds, so ids
        // ["c1", "Guard"] match one with id c1 and one named Guard. Matches with no name are
        // dropped.
        val characterNames = characterMap
            .filter { character ->
                (character.id != null && characterIds.contains(character.id)) ||
                    (character.name != null && characterIds.contains(character.name))
            }
            .mapNotNull { it.name }
        BookInfoCard(
            book = book,
            characterNames = characterNames,
            onToggleEnabled = { vm.toggleEnabled(it) },
            onBindClick = { showBindCharacterDialog.value = true },
        )
    }
}
