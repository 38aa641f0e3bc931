/*
 * Returns the context token usage recorded for one session as a Long, delegating to
 * ServiceContainer.unified.sessionContextTokenUsage.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.sessionContextTokenUsage
import com.selvoria.app.ServiceContainer

internal suspend fun fetchSessionTokenUsage(sessionId: String): Long =
    ServiceContainer.unified.sessionContextTokenUsage(sessionId)
