/*
 * Reads the reconciled usage records, filters them by period using each record's local date, and
 * folds them into totals or rankings. tokenRecords is the shared filter. tokenStats sums the token
 * and cost fields. tokenRankings groups by session, model and scene, then adds session names from
 * the session table.
 */
package com.selvoria.app.data.local

import com.google.gson.JsonObject
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

// 令牌统计：从用量记录（LocalRepositoryTokenUsage.kt）按时间段筛选、合计与排行。
// 时间段 period："today"、"month"、"total"，或 "custom"（[startDate, endDate]，yyyy-MM-dd，含两端，缺一端不限）。

/** 记录的本地日期（yyyy-MM-dd）；created_at 解析不了时为空串。 */
fun tokenRecordDate(record: JsonObject): String =
    runCatching { Instant.parse(record.get("created_at").asString).atZone(ZoneId.systemDefault()).toLocalDate().toString() }.getOrDefault("")

/** 时间段内的记录，新的在前。 */
fun LocalRepository.tokenRecords(period: String, startDate: String? = null, endDate: String? = null): List<JsonObject> {
    // Dates are yyyy-MM-dd strings, which sort like dates, so ">=" and "<=" work as range checks.
    // "month" compares only the seven-character year-month prefix.
    val today = LocalDate.now().toString()
    return readTokenUsageRecordsReconciled().filter { r ->
        val date = tokenRecordDate(r)
        when (period) {
            "today" -> date == today
            "month" -> date.take(7) == today.take(7)
            "custom" -> date.isNotEmpty() && (startDate == null || date >= startDate) && (endDate == null || date <= endDate)
            else -> true
        }
    }.asReversed()
}

/**
 * Missing or JSON-null fields read as zero (or as null for text), so partial records still sum.
 */
private fun JsonObject.long(key: String): Long = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L
private fun JsonObject.double(key: String): Double = get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

fun LocalRepository.tokenStats(period: String, startDate: String? = null, endDate: String? = null): TokenStats {
    val records = tokenRecords(period, startDate, endDate)
    return TokenStats(
        inputTokens = records.sumOf { it.long("prompt_tokens") },
        outputTokens = records.sumOf { it.long("completion_tokens") },
        totalTokens = records.sumOf { it.long("total_tokens") },
        cost = records.sumOf { it.double("input_cost") + it.double("output_cost") },
    )
}

/** 按会话（带会话名 name）、模型（model_name）与用途（scene）合计，各自按 total_tokens 从大到小。 */
suspend fun LocalRepository.tokenRankings(period: String = "total", startDate: String? = null, endDate: String? = null): TokenRankings {
    val records = tokenRecords(period, startDate, endDate)
    // Each group row holds the key, the summed total_tokens and the record count. Ordering is left
    // to the comparator passed in.
    fun rank(keyName: String, key: (JsonObject) -> String, order: Comparator<JsonObject>) =
        records.groupBy(key).map { (k, rows) ->
            JsonObject().apply {
                addProperty(keyName, k)
                addProperty("total_tokens", rows.sumOf { it.long("total_tokens") })
                addProperty("count", rows.size)
            }
        }.sortedWith(order)
    val sessions = rank("session_id", { it.text("session_id").orEmpty() }, SessionTokenRankingsComparator())
    // Names are looked up after ranking, so a session that no longer exists stays in the list
    // without a name. Records without a session_id group under the empty key.
    sessions.forEach { row -> sessionDao.getById(row.get("session_id").asString)?.name?.let { row.addProperty("name", it) } }
    return TokenRankings(
        sessions = sessions,
        models = rank("model_name", { it.text("model_name") ?: it.text("model_id").orEmpty() }, ModelTokenRankingsComparator()),
        purposes = rank("scene", { it.text("scene") ?: "chat" }, PurposeTokenRankingsComparator()),
    )
}
