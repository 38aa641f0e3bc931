package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/** One run of a hook, as stored in the hook log (`local_hook_logs` in local mode). */
data class HookExecutionLog(
    val id: String = "",
    @SerializedName("hook_id") val hookId: String = "",
    @SerializedName("event_id") val eventId: String? = null,
    val status: String = "",
    @SerializedName("actions_executed") val actionsExecuted: Int = 0,
    val error: String? = null,
    @SerializedName("duration_ms") val durationMs: Int = 0,
    @SerializedName("conversation_id") val conversationId: String? = null,
    @SerializedName("event_type") val eventType: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
