/*
 * Loads a session's character preset by passing the id to getCharacter on unified and returning
 * its Resource unchanged.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.getCharacter

internal suspend fun SessionDetailViewModel.fetchCharacterForSession(cid: String): Resource<CharacterPreset> {
    return unified.getCharacter(cid)
}
