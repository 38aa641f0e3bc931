package com.selvoria.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A message filter rule: messages matching [pattern] in [target] get [action], globally or for
 * one session ([scope], [sessionId]).
 */
data class MessageFilterRule(
    val id: String? = null,
    /** "keyword" or "regex". */
    val type: String = "keyword",
    val pattern: String = "",
    val action: String = "",
    val target: String = "",
    val scope: String = "",
    @SerializedName("session_id") val sessionId: String? = null,
    val enabled: Boolean = true,
)
