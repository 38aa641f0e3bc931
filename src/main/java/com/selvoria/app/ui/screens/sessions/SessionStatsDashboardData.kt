package com.selvoria.app.ui.screens.sessions

import com.selvoria.app.data.local.millisOfIso
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.ui.components.resolveAvatarUrl
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** 数据看板显示的全部数据，由 [buildSessionStatsDashboardData] 从会话、用量与日志算出。 */
data class SessionStatsDashboardData(
    val totalSessions: Int,
    val activeSessions: Int,
    val totalMessages: Long,
    val favoriteSessions: Int,
    /** 截至今天连续有会话活动的天数。 */
    val streakDays: Int,
    /** 最近 12 周每天的活动（那天更新过的会话数），旧的在前。 */
    val activityDays: List<DashboardActivityDay>,
    /** 本周（近 7 天）与上周新建的会话数。 */
    val weekSessions: Int,
    val lastWeekSessions: Int,
    val tokenStats: TokenStats?,
    val modelRanking: List<Pair<String, Long>>,
    val sessionRanking: List<Pair<String, Long>>,
    val characters: List<DashboardCharacterItem>,
    val channels: List<DashboardChannelItem>,
    val recentSessions: List<Session>,
    /** 按日期轮换的「今日角色」。 */
    val todayCharacter: DashboardCharacterItem?,
    val webDavStatus: DashboardWebDavStatus?,
    val logEntries: List<DashboardLogEntry>,
    val mcpCallCount: Int,
    val logCount: Int,
    val logReadError: String,
    val achievements: List<DashboardAchievement> = emptyList(),
)

/** 看板的 WebDAV 备份状态。 */
enum class DashboardWebDavStatus { ACTIVE, CONFIGURED, ERROR, LOCAL_MODE, NOT_CONFIGURED }

private fun Session.day(zone: ZoneId): LocalDate? =
    (updatedAt ?: createdAt)?.let { millisOfIso(it) }?.takeIf { it > 0 }?.let { Instant.ofEpochMilli(it).atZone(zone).toLocalDate() }

fun buildSessionStatsDashboardData(
    sessions: List<Session>,
    stats: TokenStats?,
    rankings: TokenRankings?,
    presets: List<CharacterPreset>,
    remoteRuntimeDashboardStatus: DashboardWebDavStatus?,
    recentMcpActivityEntries: List<DashboardLogEntry>,
    totalMcpCallCount: Int,
    currentStorageLogCount: Int,
    currentStorageLogReadError: String,
    today: LocalDate = LocalDate.now(),
): SessionStatsDashboardData {
    val zone = ZoneId.systemDefault()
    val perDay = sessions.mapNotNull { it.day(zone) }.groupingBy { it }.eachCount()
    val activity = (83 downTo 0).map { back ->
        val d = today.minusDays(back.toLong())
        DashboardActivityDay(d, (perDay[d] ?: 0).toLong(), 0L)
    }
    val created = sessions.mapNotNull { s ->
        s.createdAt?.let { millisOfIso(it) }?.takeIf { it > 0 }?.let { Instant.ofEpochMilli(it).atZone(zone).toLocalDate() }
    }
    // 会话的令牌用量（按会话排行）按会话 id 合到角色上。
    val tokensBySession = rankings?.sessions.orEmpty().associate {
        it.get("session_id")?.asString.orEmpty() to (it.get("total_tokens")?.asLong ?: 0L)
    }
    val characters = presets.filter { it.id != null }.map { p ->
        val own = sessions.filter { s -> s.characterId == p.id || s.characterIds?.contains(p.id) == true }
        DashboardCharacterItem(
            id = p.id!!,
            name = p.displayName ?: p.name.orEmpty(),
            portraitUrl = resolveAvatarUrl(p.avatar ?: p.portrait),
            chatTokens = own.sumOf { tokensBySession[it.id] ?: 0L },
            sessionCount = own.size,
        )
    }
    fun ranking(rows: List<com.google.gson.JsonObject>?, key: String) = rows.orEmpty().map {
        (it.get("name")?.takeIf { n -> !n.isJsonNull }?.asString ?: it.get(key)?.asString.orEmpty()) to
            (it.get("total_tokens")?.asLong ?: 0L)
    }
    return SessionStatsDashboardData(
        totalSessions = sessions.size,
        activeSessions = sessions.count { it.archived != true },
        totalMessages = sessions.sumOf { (it.messageCount ?: 0).toLong() },
        favoriteSessions = sessions.count { it.favorite == true },
        streakDays = activity.reversed().takeWhile { it.activity > 0 }.size,
        activityDays = activity,
        weekSessions = created.count { !it.isBefore(today.minusDays(6)) },
        lastWeekSessions = created.count { it.isBefore(today.minusDays(6)) && !it.isBefore(today.minusDays(13)) },
        tokenStats = stats,
        modelRanking = ranking(rankings?.models, "model_name"),
        sessionRanking = ranking(rankings?.sessions, "session_id"),
        characters = characters,
        channels = sessions.mapNotNull { it.type?.trim()?.takeIf(String::isNotEmpty) }
            .groupingBy { it }.eachCount().map { DashboardChannelItem(it.key, it.value) }.sortedByDescending { it.count },
        recentSessions = sessions.sortedWith(UpdatedOrCreatedComparator { _, _ -> 0 }).take(5),
        todayCharacter = characters.takeIf { it.isNotEmpty() }?.let { it[today.dayOfYear % it.size] },
        webDavStatus = remoteRuntimeDashboardStatus,
        logEntries = recentMcpActivityEntries,
        mcpCallCount = totalMcpCallCount,
        logCount = currentStorageLogCount,
        logReadError = currentStorageLogReadError,
    )
}
