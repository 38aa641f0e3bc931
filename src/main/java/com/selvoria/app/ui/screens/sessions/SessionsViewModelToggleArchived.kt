/*
 * Chooses the repository call for an archive toggle: true archives the session, false restores it,
 * and the repository's Resource result is returned unchanged.
 */
package com.selvoria.app.ui.screens.sessions

import com.google.gson.JsonElement
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.archiveSession
import com.selvoria.app.data.repository.restoreSession

internal suspend fun SessionsViewModel.toggleArchivedRequest(
    newArchived: Boolean,
    sessionId: String
): Resource<JsonElement> {
    return if (newArchived) {
        unified.archiveSession(sessionId)
    } else {
        unified.restoreSession(sessionId)
    }
}
