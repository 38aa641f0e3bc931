/*
 * Binds a chat view model and session id, so invoking the loader fetches that session's message
 * list as a Resource.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.Resource

class ArchiveMessagesLoader(
	private val viewModel: ChatViewModel,
	private val sid: String
) {
	suspend operator fun invoke(): Resource<List<Message>> {
		return viewModel.unified.listMessages(sid)
	}
}
