package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * A scheduled task of the task center: [prompt] runs through the AI, in [targetSessionId] when set.
 * [trigger] is "manual", "cron", "interval" or "run_at"; [config] holds its cron / interval_minutes /
 * run_at (and workflow_id for kind "workflow").
 */
data class TaskItem(
    val id: String? = null,
    val kind: String = "custom",
    val name: String = "",
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    val config: JsonElement? = null,
    @SerializedName("target_session_id") val targetSessionId: String? = null,
    val prompt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("last_run") val lastRun: String? = null,
    @SerializedName("next_run") val nextRun: String? = null,
    /** "idle", "running", "success" or "failed". */
    val status: String = "idle",
    @SerializedName("last_error") val lastError: String? = null,
)
