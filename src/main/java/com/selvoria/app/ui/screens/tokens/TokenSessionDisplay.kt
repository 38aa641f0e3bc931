package com.selvoria.app.ui.screens.tokens

import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.getSession

/**
 * Resolve the human-facing label for a session id from the unified repository's session data.
 */
internal suspend fun sessionDisplayText(sessionId: String, sessionPrefix: String): String {
    val session = ServiceContainer.unified.getSession(sessionId)
    val name = if (session is Resource.Success) {
        // Blank or missing names and failed lookups fall back to the id's first 8 characters.
        session.data?.displayName?.takeIf { it.isNotBlank() } ?: sessionId.take(8)
    } else {
        sessionId.take(8)
    }
    // sessionPrefix must hold one placeholder for the name.
    return String.format(sessionPrefix, name)
}
