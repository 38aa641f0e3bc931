package com.selvoria.app.data.local

<<<<<<< HEAD
import com.google.gson.JsonParser

// 本地模式的统计：好感取自角色状态的 data_json。
=======
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import java.time.LocalDate
import java.time.ZoneId

// 本地模式的统计：Token 用量取自消息的 input_tokens/output_tokens，好感取自角色状态的 data_json。

/** [period]："today"、"week"（近 7 天）、"month"（本月）；其余（如 "total"）为全部。 */
suspend fun LocalRepository.tokenStats(period: String): TokenStats {
    val today = LocalDate.now()
    val since = when (period) {
        "today" -> today
        "week" -> today.minusDays(6)
        "month" -> today.withDayOfMonth(1)
        else -> null
    }?.atStartOfDay(ZoneId.systemDefault())?.toInstant()?.toEpochMilli()
    // 消息的 timestamp 是固定格式的 ISO 文本，文本比较即时间比较。
    db.query(
        "SELECT COALESCE(SUM(input_tokens), 0), COALESCE(SUM(output_tokens), 0) FROM local_messages WHERE timestamp >= ?",
        arrayOf(isoOfMillis(since ?: 0L)),
    ).use { c ->
        c.moveToFirst()
        val input = c.getLong(0)
        val output = c.getLong(1)
        return TokenStats(inputTokens = input, outputTokens = output, totalTokens = input + output)
    }
}

/** 按会话与按模型的 Token 用量排行（各前 10，多的在前）。 */
suspend fun LocalRepository.tokenRankings(): TokenRankings {
    fun rows(sql: String, key: String): List<JsonObject> = db.query(sql, emptyArray<Any?>()).use { c ->
        buildList {
            while (c.moveToNext()) add(JsonObject().apply {
                addProperty(key, c.getString(0))
                addProperty("name", c.getString(1))
                addProperty("input_tokens", c.getLong(2))
                addProperty("output_tokens", c.getLong(3))
                addProperty("total_tokens", c.getLong(2) + c.getLong(3))
            })
        }
    }
    val sums = "COALESCE(SUM(m.input_tokens), 0) AS i, COALESCE(SUM(m.output_tokens), 0) AS o"
    return TokenRankings(
        sessions = rows(
            "SELECT m.session_id, s.name, $sums FROM local_messages m JOIN local_sessions s ON s.id = m.session_id " +
                "GROUP BY m.session_id HAVING i + o > 0 ORDER BY i + o DESC LIMIT 10",
            "session_id",
        ),
        models = rows(
            "SELECT m.model, m.model, $sums FROM local_messages m WHERE m.model IS NOT NULL " +
                "GROUP BY m.model HAVING i + o > 0 ORDER BY i + o DESC LIMIT 10",
            "model",
        ),
    )
}
>>>>>>> wt-nav

/** 任一状态里好感（affection）达到 [threshold] 的角色数。 */
suspend fun LocalRepository.countHighAffectionCharacters(threshold: Int): Int =
    db.query("SELECT character_id, data_json FROM local_character_states", emptyArray<Any?>()).use { c ->
        val ids = mutableSetOf<String>()
        while (c.moveToNext()) {
            val affection = runCatching {
                JsonParser.parseString(c.getString(1)).asJsonObject.get("affection")?.asDouble
            }.getOrNull() ?: continue
            if (affection >= threshold) ids += c.getString(0)
        }
        ids.size
    }
