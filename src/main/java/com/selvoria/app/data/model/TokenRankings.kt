package com.selvoria.app.data.model

import com.google.gson.JsonObject

/**
 * Token use ranked by session, by model and by purpose; each row is an object with at least
 * `total_tokens`, largest first.
 */
data class TokenRankings(
    val sessions: List<JsonObject> = emptyList(),
    val models: List<JsonObject> = emptyList(),
    val purposes: List<JsonObject> = emptyList(),
)
