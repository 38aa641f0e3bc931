package com.selvoria.app.data.local

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 应用偏好设置（SharedPreferences）。 */
class PrefsManager(context: Context) {
    private val sp = context.getSharedPreferences("selvoria_prefs", Context.MODE_PRIVATE)

    private val _appMode = MutableStateFlow(
        runCatching { AppMode.valueOf(sp.getString("app_mode", null) ?: "") }.getOrDefault(AppMode.LOCAL)
    )
    /** 当前运行模式，默认本地模式。 */
    val appMode: StateFlow<AppMode> = _appMode

    fun setAppMode(mode: AppMode) {
        sp.edit().putString("app_mode", mode.name).apply()
        _appMode.value = mode
    }

    val isLocalMode: Boolean get() = _appMode.value == AppMode.LOCAL

    /** 服务器模式的登录令牌；本地模式不需要。 */
    var token: String?
        get() = sp.getString("token", null)
        set(value) = sp.edit().putString("token", value).apply()

    /** 服务器模式的后端地址。 */
    var serverUrl: String
        get() = sp.getString("server_url", "") ?: ""
        set(value) = sp.edit().putString("server_url", value).apply()

    var username: String
        get() = sp.getString("username", "") ?: ""
        set(value) = sp.edit().putString("username", value).apply()

    /** 登录过的账号（服务器地址与用户名），最近的在前；登录页据此列出历史账号。 */
    fun loginRecords(): List<Pair<String, String>> =
        (sp.getString("login_records", "") ?: "").lines().filter { it.isNotBlank() }.map {
            it.substringBefore('\t') to it.substringAfter('\t')
        }

    fun addLoginRecord(server: String, username: String) {
        saveLoginRecords(listOf(server to username) + loginRecords().filter { it != server to username })
    }

    fun removeLoginRecord(server: String, username: String) {
        saveLoginRecords(loginRecords().filter { it != server to username })
    }

    private fun saveLoginRecords(records: List<Pair<String, String>>) {
        sp.edit().putString("login_records", records.joinToString("\n") { "${it.first}\t${it.second}" }).apply()
    }

    /** 数据看板「常聊角色」的排序方式（CharacterRankingMode 的名字）。 */
    fun statsCharacterRankingMode(): String = sp.getString("stats_character_ranking_mode", "") ?: ""

    fun setStatsCharacterRankingMode(mode: String) {
        sp.edit().putString("stats_character_ranking_mode", mode).apply()
    }

    /** 数据看板的组件顺序与隐藏的组件（组件 id）；顺序为空时用默认顺序。 */
    var statsDashboardWidgetOrder: List<String>
        get() = (sp.getString("stats_dashboard_widget_order", "") ?: "").split(',').filter { it.isNotEmpty() }
        set(value) = sp.edit().putString("stats_dashboard_widget_order", value.joinToString(",")).apply()

    var statsDashboardHiddenWidgets: Set<String>
        get() = sp.getStringSet("stats_dashboard_hidden_widgets", emptySet())?.toSet() ?: emptySet()
        set(value) = sp.edit().putStringSet("stats_dashboard_hidden_widgets", value).apply()

    /** 成就首次达成的时间（毫秒），未达成为 null。 */
    fun achievementUnlockedAt(id: String): Long? =
        sp.getLong("achievement_unlocked_$id", -1L).takeIf { it >= 0 }

    fun setAchievementUnlockedAt(id: String, at: Long) {
        sp.edit().putLong("achievement_unlocked_$id", at).apply()
    }
}
