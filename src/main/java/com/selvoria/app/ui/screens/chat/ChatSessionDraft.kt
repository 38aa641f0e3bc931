/*
 * Stores the unsent chat input under its session id in shared preferences.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.ServiceContainer

fun saveChatDraft(sessionId: String, input: String) {
    ServiceContainer.prefs.setChatInputDraft(sessionId, input)
}
