package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** Body of a create/update-task call (the editable columns of `local_tasks`). */
data class TaskRequest(
    val kind: String = "custom",
    val name: String = "",
    val description: String? = null,
    val enabled: Boolean = true,
    val trigger: String = "manual",
    val config: JsonElement? = null,
    @SerializedName("target_session_id") val targetSessionId: String? = null,
    val prompt: String? = null,
)
