package com.selvoria.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * A notification raised by a hook action. A blank [conversationId] shows it in every chat;
 * otherwise only in that session's chat.
 */
data class HookNotification(
    @SerializedName("conversation_id") val conversationId: String? = null,
    val event: String? = null,
    val title: String? = null,
    val message: String? = null,
)
