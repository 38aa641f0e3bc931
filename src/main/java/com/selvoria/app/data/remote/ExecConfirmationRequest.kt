package com.selvoria.app.data.remote

import com.google.gson.annotations.SerializedName

/**
 * A command of the agent that waits for the user's approval. A blank [sessionId] means the
 * session whose chat is open.
 */
data class ExecConfirmationRequest(
    @SerializedName("session_id") val sessionId: String = "",
    @SerializedName("request_id") val requestId: String = "",
    val command: String = "",
)
