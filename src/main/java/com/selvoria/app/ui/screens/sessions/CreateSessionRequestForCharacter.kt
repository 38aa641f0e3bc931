package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.repository.createSession
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.repository.Resource

/**
 * Builds the request for a "character" session with the given character,
 * using the stored username (if not blank) as creator, and routes it
 * through [UnifiedRepository.createSession].
 */
internal suspend fun SessionsViewModel.createSessionRequestForCharacter(
    characterName: String,
    characterId: String,
): Resource<Session> {
    // A blank stored username becomes null, so the request has no creator rather than an empty
    // one.
    val username = ServiceContainer.prefs.username.ifBlank { null }
    // The character name is also used as the session name.
    val request = CreateSessionRequest(
        name = characterName,
        type = "character",
        creator = username,
        characterId = characterId,
    )
    return unified.createSession(request)
}
