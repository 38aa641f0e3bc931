/*
 * Aggregates token usage records held as JSON objects into totals and into rankings grouped by
 * session, model and scene, through one shared instance.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonObject
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats

/**
 * One instance per process, created once when this file's class first loads.
 */
val globalTokenStatsManager = TokenStatsManager()

/**
 * 从令牌用量记录（LocalRepository.readTokenUsageRecordsReconciled）算统计：某时刻之后的合计，
 * 以及按会话、模型、场景的排行（合计大的在前）。
 */
class TokenStatsManager {
    /** [since] 为 ISO-8601 时刻，null 为全部；记录的 created_at 同为 ISO-8601，可按文本比较。 */
    fun stats(records: List<JsonObject>, since: String? = null): TokenStats {
        // A record without created_at is compared as empty text, which sorts before any since
        // value, so it is dropped whenever since is set.
        val picked = records.filter { since == null || (it.get("created_at")?.asString ?: "") >= since }
        val input = picked.sumOf { it.get("prompt_tokens")?.asLong ?: 0L }
        val output = picked.sumOf { it.get("completion_tokens")?.asLong ?: 0L }
        // The total here is input plus output, whereas rank sums each record's own total_tokens.
        return TokenStats(input, output, input + output)
    }

    fun rankings(records: List<JsonObject>): TokenRankings =
        TokenRankings(rank(records, "session_id"), rank(records, "model_name"), rank(records, "scene"))

    // Missing or JSON-null keys all fall into one row named by empty text; sortedByDescending is
    // stable, so ties keep first-seen order.
    private fun rank(records: List<JsonObject>, key: String): List<JsonObject> =
        records.groupBy { it.get(key)?.takeIf { v -> !v.isJsonNull }?.asString.orEmpty() }
            .map { (name, rows) ->
                JsonObject().apply {
                    addProperty(key, name)
                    addProperty("input_tokens", rows.sumOf { it.get("prompt_tokens")?.asLong ?: 0L })
                    addProperty("output_tokens", rows.sumOf { it.get("completion_tokens")?.asLong ?: 0L })
                    addProperty("total_tokens", rows.sumOf { it.get("total_tokens")?.asLong ?: 0L })
                    addProperty("count", rows.size)
                }
            }
            .sortedByDescending { it.get("total_tokens").asLong }
}
