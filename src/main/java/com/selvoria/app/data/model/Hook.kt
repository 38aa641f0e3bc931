package com.selvoria.app.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** A hook: actions that run when [event] fires, within [scope]. */
data class Hook(
    val id: String? = null,
    val name: String = "",
    val event: String = "",
    val scope: String = "global",
    /** Action objects as the backend sends them; the hook executor reads their keys. */
    val actions: List<JsonElement> = emptyList(),
    val enabled: Boolean = true,
    /** The trigger mode (`trigger_mode` in the local table). */
    val frequency: String = "always",
    @SerializedName("condition_logic") val conditionLogic: String = "and",
    val description: String? = null,
    /** Lower runs first. */
    val priority: Int = 100,
    /** Condition objects {field, op, value}, combined by [conditionLogic]. */
    val conditions: List<JsonElement> = emptyList(),
    @SerializedName("timeout_ms") val timeoutMs: Int = 3000,
    @SerializedName("max_retries") val maxRetries: Int = 0,
)
