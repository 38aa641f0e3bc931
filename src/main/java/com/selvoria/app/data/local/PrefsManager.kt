/*
 * Wraps one private SharedPreferences file with typed accessors for login, display, chat and
 * backup settings. Most values are read from storage on every access. The few that the UI observes
 * are mirrored in StateFlows created by watch, which also registers a re-reader, so importSettings
 * can refresh every flow after writing many keys. Setters save with apply and update their flow
 * right away, so observers see the new value before it is written to disk.
 */
package com.selvoria.app.data.local

import android.content.Context
import com.google.gson.Gson
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.model.WebDavConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** 应用偏好设置（SharedPreferences）。 */
class PrefsManager(context: Context) {
    /**
     * MODE_PRIVATE means only this app can read the file.
     */
    private val sp = context.getSharedPreferences("selvoria_prefs", Context.MODE_PRIVATE)
    /**
     * A separate Gson used only to read and write the WebDAV config JSON.
     */
    private val gson = Gson()

    // 各 StateFlow 的重读函数：导入设置后一次刷新，界面与主题随之更新。
    private val refreshers = mutableListOf<() -> Unit>()

    /**
     * Reads once for the initial value and keeps the same reader for later refreshes. A watched
     * property must be declared after refreshers, because initializers run from top to bottom.
     */
    private fun <T> watch(read: () -> T): MutableStateFlow<T> =
        MutableStateFlow(read()).also { flow -> refreshers += { flow.value = read() } }

    private val _appMode = watch {
        // A missing or unknown name falls back to LOCAL. valueOf("") throws, and runCatching
        // catches it.
        runCatching { AppMode.valueOf(sp.getString("app_mode", null) ?: "") }.getOrDefault(AppMode.LOCAL)
    }
    /** 当前运行模式，默认本地模式。 */
    val appMode: StateFlow<AppMode> = _appMode

    fun setAppMode(mode: AppMode) {
        // apply writes in the background. The flow is set directly instead of being read back from
        // storage.
        sp.edit().putString("app_mode", mode.name).apply()
        _appMode.value = mode
    }

    /**
     * Reads the flow instead of storage, so the result reflects setAppMode immediately.
     */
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
            // Each line holds a server, a tab, then a username. A line without a tab gives the
            // whole text for both parts.
            it.substringBefore('\t') to it.substringAfter('\t')
        }

    fun addLoginRecord(server: String, username: String) {
        // An existing pair moves to the front instead of being added twice.
        saveLoginRecords(listOf(server to username) + loginRecords().filter { it != server to username })
    }

    fun removeLoginRecord(server: String, username: String) {
        saveLoginRecords(loginRecords().filter { it != server to username })
    }

    private fun saveLoginRecords(records: List<Pair<String, String>>) {
        // Tabs and newlines separate fields and records, so neither value may contain them.
        sp.edit().putString("login_records", records.joinToString("\n") { "${it.first}\t${it.second}" }).apply()
    }
    /** 角色页的显示方式（CharacterViewMode 的名字：LIST / GRID）。 */
    var characterViewMode: String
        get() = sp.getString("character_view_mode", "LIST") ?: "LIST"
        set(value) = sp.edit().putString("character_view_mode", value).apply()

    /** 数据看板「常聊角色」的排序方式（CharacterRankingMode 的名字）。 */
    fun statsCharacterRankingMode(): String = sp.getString("stats_character_ranking_mode", "") ?: ""

    fun setStatsCharacterRankingMode(mode: String) {
        sp.edit().putString("stats_character_ranking_mode", mode).apply()
    }

    /** 数据看板的组件顺序与隐藏的组件（组件 id）；顺序为空时用默认顺序。 */
    var statsDashboardWidgetOrder: List<String>
        get() = (sp.getString("stats_dashboard_widget_order", "") ?: "").split(',').filter { it.isNotEmpty() }
        set(value) = sp.edit().putString("stats_dashboard_widget_order", value.joinToString(",")).apply()

    /**
     * The set returned by getStringSet must not be modified, so the getter returns a copy.
     */
    var statsDashboardHiddenWidgets: Set<String>
        get() = sp.getStringSet("stats_dashboard_hidden_widgets", emptySet())?.toSet() ?: emptySet()
        set(value) = sp.edit().putStringSet("stats_dashboard_hidden_widgets", value).apply()

    /** 成就首次达成的时间（毫秒），未达成为 null。 */
    fun achievementUnlockedAt(id: String): Long? =
        sp.getLong("achievement_unlocked_$id", -1L).takeIf { it >= 0 }

    /**
     * The getter treats any negative stored value as not unlocked, so a negative at reads back as
     * null.
     */
    fun setAchievementUnlockedAt(id: String, at: Long) {
        sp.edit().putLong("achievement_unlocked_$id", at).apply()
    }

    /** 成就页的显示方式（AchievementViewMode 的名字：STANDARD / GRID_2X2）。 */
    fun achievementViewMode(): String = sp.getString("achievement_view_mode", "STANDARD") ?: "STANDARD"

    fun setAchievementViewMode(mode: String) {
        sp.edit().putString("achievement_view_mode", mode).apply()
    }

    // ===== 设置页 =====

    /** 应用锁：开启后每次打开应用先做生物识别 / 设备凭据验证。 */
    var appLockEnabled: Boolean
        get() = sp.getBoolean("app_lock_enabled", false)
        set(value) = sp.edit().putBoolean("app_lock_enabled", value).apply()

    /**
     * A missing or unknown name falls back to COMPACT.
     */
    var chatInputLayoutMode: ChatInputLayoutMode
        get() = runCatching { ChatInputLayoutMode.valueOf(sp.getString("chat_input_layout", null) ?: "") }
            .getOrDefault(ChatInputLayoutMode.COMPACT)
        set(value) = sp.edit().putString("chat_input_layout", value.name).apply()

    // ===== 聊天页 =====

    /** 各会话未发出的输入草稿；空串即删除。 */
    fun chatInputDraft(sessionId: String): String = sp.getString("chat_draft_$sessionId", "") ?: ""

    fun setChatInputDraft(sessionId: String, text: String) {
        // An empty draft removes the key instead of storing "", so cleared drafts leave no entry
        // behind.
        sp.edit().apply { if (text.isEmpty()) remove("chat_draft_$sessionId") else putString("chat_draft_$sessionId", text) }.apply()
    }

    /** 各会话选定的推理强度，未选时为 MEDIUM。 */
    fun sessionReasoningEffort(sessionId: String): ReasoningEffort =
        runCatching { ReasoningEffort.valueOf(sp.getString("reasoning_effort_$sessionId", null) ?: "") }.getOrDefault(ReasoningEffort.MEDIUM)

    fun setSessionReasoningEffort(sessionId: String, effort: ReasoningEffort) {
        sp.edit().putString("reasoning_effort_$sessionId", effort.name).apply()
    }

    /** 会话详情页的“回复通知”开关，默认开。 */
    fun sessionNotificationEnabled(sessionId: String): Boolean = sp.getBoolean("session_notify_$sessionId", true)

    fun setSessionNotificationEnabled(sessionId: String, enabled: Boolean) {
        sp.edit().putBoolean("session_notify_$sessionId", enabled).apply()
    }

    /** 界面语言标签（"" 为跟随系统）。 */
    var language: String
        get() = sp.getString("language", "") ?: ""
        set(value) = sp.edit().putString("language", value).apply()

    /**
     * The default of 1f means no scaling.
     */
    private val _fontScale = watch { sp.getFloat("font_scale", 1f) }
    /** 字体缩放，由主题应用到全部文字。 */
    val fontScale: StateFlow<Float> = _fontScale

    fun setFontScale(scale: Float) {
        sp.edit().putFloat("font_scale", scale).apply()
        _fontScale.value = scale
    }

    private val _fontColorOverride = watch { sp.getString("font_color_override", null) }
    /** 文字颜色（#RRGGBB），null 跟随主题。 */
    val fontColorOverride: StateFlow<String?> = _fontColorOverride

    fun setFontColorOverride(hex: String?) {
        // Passing null to putString removes the key, so the getter returns null and the text color
        // follows the theme again.
        sp.edit().putString("font_color_override", hex).apply()
        _fontColorOverride.value = hex
    }

    /**
     * Defaults to "system" when the key is missing.
     */
    private val _fontFamily = watch { sp.getString("font_family", "system") ?: "system" }
    /** 字体："system"、"serif"、"monospace"，或 "custom"（[customFontPath] 指向的文件）。 */
    val fontFamily: StateFlow<String> = _fontFamily

    private val _customFontPath = watch { sp.getString("custom_font_path", null) }
    /** 导入到应用内的字体文件路径，null 为没有。 */
    val customFontPath: StateFlow<String?> = _customFontPath

    val customFontName: String? get() = sp.getString("custom_font_name", null)

    fun setCustomFont(path: String?, name: String?) {
        // Path and name are saved together. Only the path has a flow; the name is read on demand
        // through customFontName.
        sp.edit().putString("custom_font_path", path).putString("custom_font_name", name).apply()
        _customFontPath.value = path
    }

    fun setFontFamily(family: String) {
        sp.edit().putString("font_family", family).apply()
        _fontFamily.value = family
    }

    private val _chatBackground = watch { sp.getString("chat_background", null) }
    /** 聊天背景图（应用内文件路径），null 为无。 */
    val chatBackground: StateFlow<String?> = _chatBackground

    fun setChatBackground(path: String?) {
        sp.edit().putString("chat_background", path).apply()
        _chatBackground.value = path
    }

    /** 功能开关，未设置时为开。 */
    fun isFeatureEnabled(name: String): Boolean = sp.getBoolean("feature_$name", true)

    fun setFeatureEnabled(name: String, enabled: Boolean) {
        sp.edit().putBoolean("feature_$name", enabled).apply()
    }

    /** WebDAV 备份设置（含密码，只存在本机）。 */
    var webDavConfig: WebDavConfig
        get() = sp.getString("webdav_config", null)?.let { runCatching { gson.fromJson(it, WebDavConfig::class.java) }.getOrNull() }
            ?: WebDavConfig()
        set(value) = sp.edit().putString("webdav_config", gson.toJson(value)).apply()

    /**
     * Stored as epoch milliseconds; 0 means it has never happened. The same applies to
     * webDavLastSyncAt below.
     */
    var webDavLastBackupAt: Long
        get() = sp.getLong("webdav_last_backup", 0L)
        set(value) = sp.edit().putLong("webdav_last_backup", value).apply()

    var webDavLastSyncAt: Long
        get() = sp.getLong("webdav_last_sync", 0L)
        set(value) = sp.edit().putLong("webdav_last_sync", value).apply()

    /** wenku8 登录后保存的 Cookie 与 User-Agent，小说下载时带上。 */
    var wenku8Cookie: String
        get() = sp.getString("wenku8_cookie", "") ?: ""
        set(value) = sp.edit().putString("wenku8_cookie", value).apply()

    var wenku8UserAgent: String
        get() = sp.getString("wenku8_user_agent", "") ?: ""
        set(value) = sp.edit().putString("wenku8_user_agent", value).apply()

    /** 当前数据库档案（databases/ 下的文件名）。 */
    var dbProfile: String
        get() = sp.getString("db_profile", DEFAULT_DB) ?: DEFAULT_DB
        set(value) = sp.edit().putString("db_profile", value).apply()

    /** 可导出 / 导入的设置项（不含令牌、密码等账号数据；应用锁只能在设置页经验证后改）。 */
    fun exportSettings(): Map<String, Any?> = sp.all.filterKeys(::isSettingKey)

    /**
     * Every feature_ toggle matches, so all feature switches are exported and imported without
     * being listed.
     */
    private fun isSettingKey(key: String) = key in SETTING_KEYS || key.startsWith("feature_")

    fun importSettings(values: Map<String, Any?>) {
        val edit = sp.edit()
        // Keys outside the allow-list are dropped, so an imported map can't write any key that
        // isSettingKey rejects.
        values.filterKeys(::isSettingKey).forEach { (k, v) ->
            // JSON 里的数字都读成 Double：按原键的类型写回。
            when {
                // A null value removes the key.
                v == null -> edit.remove(k)
                // font_scale is matched by name before the type checks, so it is always written as
                // a Float.
                k == "font_scale" -> edit.putFloat(k, (v as Number).toFloat())
                v is Boolean -> edit.putBoolean(k, v)
                // Other numbers are also written as Float, since the JSON no longer shows the
                // original integer or float type.
                v is Number -> edit.putFloat(k, v.toFloat())
                else -> edit.putString(k, v.toString())
            }
        }
        // commit writes synchronously, so the imported values are on disk before the flows are
        // refreshed.
        edit.commit()
        // Reads every watched value again, so app mode, font and background flows show the
        // imported values.
        refreshers.forEach { it() }
    }

    companion object {
        const val DEFAULT_DB = "selvoria.db"
        /**
         * Together with the feature_ prefix, these are the only keys that exportSettings and
         * importSettings let through.
         */
        private val SETTING_KEYS = listOf(
            "chat_input_layout", "language", "font_scale", "font_color_override", "font_family",
        )
    }
}
