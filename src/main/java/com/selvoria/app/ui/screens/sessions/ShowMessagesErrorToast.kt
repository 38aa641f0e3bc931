/*
 * Shows the export-failed toast with the message from a failed load of messages.
 */
package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.Resource

internal suspend fun SessionDetailViewModel.showMessagesErrorToast(messagesResult: Resource<List<Message>>) {
    // Callers must pass a Resource.Error, because any other value makes this cast throw; a null
    // message becomes empty.
    showToast(string(R.string.sessions_detail_export_failed, (messagesResult as Resource.Error).message ?: ""))
}
