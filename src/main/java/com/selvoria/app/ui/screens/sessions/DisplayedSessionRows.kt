package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.ui.components.resolveAvatarUrl

/**
 * Builds the rows shown in the session list from the sessions and character
 * presets, resolving avatar URLs with [resolveAvatarUrl].
 */
internal fun displayedSessionRows(
    sessions: List<Session>,
    presets: List<CharacterPreset>,
): List<SessionListRow> =
    buildSessionListRows(sessions, presets) { value -> resolveAvatarUrl(value) }
