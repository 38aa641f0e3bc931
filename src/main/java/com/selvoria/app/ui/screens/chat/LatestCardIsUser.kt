package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message

/**
 * Reads isUser from a Message: picks the user message whose progress cards are the latest.
 */
internal val LatestCardIsUser: (Message) -> Boolean = Message::isUser
