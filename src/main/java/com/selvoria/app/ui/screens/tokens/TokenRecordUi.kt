/*
 * Converts one usage-record JSON object into TokenRecordUi for display. Missing or JSON-null
 * fields turn into defaults instead of errors. The date comes from tokenRecordDate, and the time
 * comes from created_at in the device's time zone.
 */
package com.selvoria.app.ui.screens.tokens

import com.google.gson.JsonObject
import com.selvoria.app.data.local.tokenRecordDate
import java.time.Instant
import java.time.ZoneId

/** 一条用量记录的页面形式；[date] 是本地日期（分组用，解析不了时为空串），[time] 是 HH:mm。 */
data class TokenRecordUi(
    val id: String,
    val date: String,
    val time: String,
    val sessionId: String?,
    val model: String?,
    val scene: String,
    val inputTokens: Long,
    val outputTokens: Long,
    val totalTokens: Long,
    val cost: Double?,
    val success: Boolean,
) {
    companion object {
        /**
         * text and num treat an absent key and a JSON null the same: both give null.
         */
        fun of(r: JsonObject): TokenRecordUi {
            fun text(k: String) = r.get(k)?.takeIf { !it.isJsonNull }?.asString
            fun num(k: String) = r.get(k)?.takeIf { !it.isJsonNull }?.asDouble
            // created_at is parsed as an ISO instant and moved to the device zone; take(5) turns
            // 14:05:30 into 14:05, and any failure, a missing value included, gives "". The model
            // falls back from model_name to model_id. Cost is null only when both cost fields are
            // absent, so input 0.002 with no output gives 0.002. A missing success counts as true.
            return TokenRecordUi(
                id = text("id").orEmpty(),
                date = tokenRecordDate(r),
                time = runCatching { Instant.parse(text("created_at")).atZone(ZoneId.systemDefault()).toLocalTime().toString().take(5) }.getOrDefault(""),
                sessionId = text("session_id")?.takeIf { it.isNotBlank() },
                model = text("model_name") ?: text("model_id"),
                scene = text("scene") ?: "chat",
                inputTokens = num("prompt_tokens")?.toLong() ?: 0,
                outputTokens = num("completion_tokens")?.toLong() ?: 0,
                totalTokens = num("total_tokens")?.toLong() ?: 0,
                cost = if (num("input_cost") == null && num("output_cost") == null) null else (num("input_cost") ?: 0.0) + (num("output_cost") ?: 0.0),
                success = r.get("success")?.takeIf { !it.isJsonNull }?.asBoolean ?: true,
            )
        }
    }
}
