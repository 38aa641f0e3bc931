package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.createCharacter
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.repository.Resource

/** Serializes the preset to JSON and creates it as a character via UnifiedRepository. */
internal suspend fun SessionsViewModel.aiGenerateCharacter(
    data: CharacterPreset,
): Resource<CharacterPreset> {
    // Gson turns the preset into a JSON tree, which is what the repository takes.
    val body = ServiceContainer.gson.toJsonTree(data)
    return unified.createCharacter(body)
}
