/*
 * Waits three seconds, then reloads messages only if a send is still in progress.
 */
package com.selvoria.app.ui.screens.chat

import kotlinx.coroutines.delay

class RegenerateDelayedReload(private val model: ChatViewModel) {
    suspend fun invoke() {
        delay(3000)
        if (model._sending.value) model.loadMessages()
    }
}
