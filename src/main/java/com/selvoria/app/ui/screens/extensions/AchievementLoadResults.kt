/*
 * Groups five loaded results (sessions, token stats, a count, character presets and world books)
 * into one immutable value so they travel together.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.repository.Resource

/**
 * Each field keeps its own Resource wrapper, so one result's state does not affect the others.
 */
internal data class AchievementLoadResults(
    val sessions: Resource<List<Session>>,
    val tokenStats: Resource<TokenStats>,
    val highAffectionCount: Resource<Int>,
    val characters: Resource<List<CharacterPreset>>,
    val worldBooks: Resource<List<WorldBook>>
)
