/*
 * Keeps filter rules as one JSON list under "rules", and the master switch under "enabled", in a
 * private SharedPreferences file. Every change reads the whole list, edits it and writes it all
 * back. applyMessageFilters runs the matching enabled rules in list order, each on the text left
 * by the previous rule.
 */
package com.selvoria.app.data.local

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.model.MessageFilterRule
import java.util.UUID

// 消息过滤规则（本地模式）：没有对应的表，规则以 JSON 存在 SharedPreferences，连同总开关。

private fun LocalRepository.filterPrefs() =
    (appContext ?: throw IllegalStateException("应用上下文未初始化")).getSharedPreferences("message_filters", Context.MODE_PRIVATE)

/**
 * No saved rules gives an empty list. Without appContext, filterPrefs throws
 * IllegalStateException.
 */
fun LocalRepository.listMessageFilters(): List<MessageFilterRule> =
    filterPrefs().getString("rules", null)?.let {
        gson.fromJson<List<MessageFilterRule>>(it, object : TypeToken<List<MessageFilterRule>>() {}.type)
    }.orEmpty()

private fun LocalRepository.saveMessageFilters(rules: List<MessageFilterRule>) {
    // apply writes to disk in the background, but the in-memory preferences change at once, so the
    // next listMessageFilters sees the new list.
    filterPrefs().edit().putString("rules", gson.toJson(rules)).apply()
}

/** id 为空时新增，否则替换同 id 的规则。 */
fun LocalRepository.saveMessageFilter(rule: MessageFilterRule): MessageFilterRule {
    // A null id is given a random UUID, and the saved rule is returned with that id.
    val saved = rule.copy(id = rule.id ?: UUID.randomUUID().toString())
    val rules = listMessageFilters()
    // An existing id is replaced in place, keeping its position; otherwise the rule is appended at
    // the end. Position matters because rules run in list order.
    saveMessageFilters(if (rules.any { it.id == saved.id }) rules.map { if (it.id == saved.id) saved else it } else rules + saved)
    return saved
}

fun LocalRepository.deleteMessageFilter(id: String) = saveMessageFilters(listMessageFilters().filter { it.id != id })

/**
 * Returns false without an app context instead of throwing, and the switch defaults to on.
 */
fun LocalRepository.messageFiltersEnabled(): Boolean = appContext != null && filterPrefs().getBoolean("enabled", true)

fun LocalRepository.setMessageFiltersEnabled(enabled: Boolean) {
    filterPrefs().edit().putBoolean("enabled", enabled).apply()
}

/**
 * 对发往会话 [sessionId] 的 [target]（user/assistant）消息应用启用的规则：action 为 "block" 时整条换成
 * 提示，"remove" 删去匹配处，其余（"mask"）把匹配处换成星号。target 为空或 "all" 时匹配所有消息；
 * scope 为 "session" 的规则只用于它的 sessionId。
 */
fun LocalRepository.applyMessageFilters(text: String, target: String, sessionId: String?): String {
    // With the switch off or no context, the text is returned unchanged.
    if (!messageFiltersEnabled()) return text
    return listMessageFilters().filter { rule ->
        rule.enabled && rule.pattern.isNotEmpty() && (rule.target.isBlank() || rule.target == "all" || rule.target == target) &&
            (rule.scope != "session" || rule.sessionId == sessionId)
    }.fold(text) { acc, rule ->
        val regex = if (rule.type == "regex") Regex(rule.pattern) else Regex(Regex.escape(rule.pattern), RegexOption.IGNORE_CASE)
        // Plain rules match the escaped literal text ignoring case, while "regex" rules use the
        // pattern as given. Example mask: the plain rule "bad" on "Bad day" gives "*** day".
        when {
            // A rule whose pattern does not match leaves the text alone, so "block" only fires on
            // an actual match. Later rules still run on the placeholder.
            !regex.containsMatchIn(acc) -> acc
            rule.action == "block" -> "[已过滤]"
            rule.action == "remove" -> regex.replace(acc, "")
            else -> regex.replace(acc) { "*".repeat(it.value.length) }
        }
    }
}
