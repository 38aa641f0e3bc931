/*
 * Click action for a grid card that passes the preset's id to onOpenCharacter and does nothing
 * when the id is null.
 */
package com.selvoria.app.ui.screens.characters

import com.selvoria.app.data.model.CharacterPreset

internal class OpenCharacterGridAction(
    private val character: CharacterPreset,
    private val onOpenCharacter: (String) -> Unit
) : () -> Unit {

    override fun invoke() {
        character.id?.let(onOpenCharacter)
    }
}
