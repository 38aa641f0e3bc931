package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A workflow; one without an id can be neither toggled nor run. [config] holds its steps (prompts run
 * in order, each seeing the previous reply) and, for the "cron" trigger, the cron expression.
 */
data class Workflow(
    val id: String? = null,
    val name: String = "",
    val description: String? = null,
    val enabled: Boolean = true,
    /** "manual" or "cron". */
    val trigger: String = "manual",
    val config: JsonElement? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_run") val lastRun: String? = null,
    @SerializedName("next_run") val nextRun: String? = null,
    val status: String = "idle",
    @SerializedName("last_error") val lastError: String? = null,
)
