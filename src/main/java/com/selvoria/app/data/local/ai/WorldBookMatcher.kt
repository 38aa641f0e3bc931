/*
 * Selects the world book entries that apply to a turn. matchEntriesV2 keeps enabled books that are
 * global or owned by the character and flattens their entries. matchEntries keeps the enabled
 * entries that matchOne accepts and orders them, with equal priorities falling back to ascending
 * insertionOrder. matchOne checks state conditions against the scene first, then lets constant
 * entries through and requires every other entry to have keys found in the text that sourceText
 * assembles.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selvoria.app.data.local.db.LocalWorldBookEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity

/**
 * 世界书条目匹配。常驻（constant）条目只要状态条件满足就入选；其余条目的关键词（JSON 数组或逗号分隔）
 * 须出现在触发来源里：match_mode 为 "all" 时全部出现，否则任一出现。触发来源（trigger_sources_json）
 * 默认为本轮用户消息与最近消息，可选 "user"、"recent"、"assistant"。状态条件（state_triggers_json）
 * 是场景键到期望值的对象：文本相等、数组任一相等，或 ">=60" 这类比较。结果按 priority 高者在前。
 */
object WorldBookMatcher {
    /**
     * matchedKeys is empty for constant entries and otherwise lists only the keys that were found.
     */
    class Match(val entry: LocalWorldBookEntryEntity, val matchedKeys: List<String>)

    fun matchEntriesV2(
        ctx: WorldBookRecallContext,
        books: List<LocalWorldBookEntity>,
        entriesByBook: Map<String, List<LocalWorldBookEntryEntity>>,
        ownerCharacterId: String,
    ): List<Match> = matchEntries(
        ctx,
        books.filter { it.enabled && (it.characterId.isNullOrBlank() || it.characterId == ownerCharacterId) }
            .flatMap { entriesByBook[it.id].orEmpty() },
    )

    fun matchEntries(ctx: WorldBookRecallContext, entries: List<LocalWorldBookEntryEntity>): List<Match> =
        entries.filter { it.enabled }
            .mapNotNull { e -> matchOne(ctx, e)?.let { Match(e, it) } }
            .sortedWith(compareByDescending<Match> { it.entry.priority }.thenBy { it.entry.insertionOrder })

    private fun matchOne(ctx: WorldBookRecallContext, e: LocalWorldBookEntryEntity): List<String>? {
        if (!statesMatch(e.stateTriggersJson, ctx.scene)) return null
        if (e.constant) return emptyList()
        val keys = parseList(e.keys)
        // A non-constant entry with no usable keys never matches.
        if (keys.isEmpty()) return null
        val text = sourceText(e.triggerSourcesJson, ctx)
        // This is a plain substring search, so the key rain also hits Rainy when case is ignored.
        val hits = keys.filter { text.contains(it, ignoreCase = !e.caseSensitive) }
        // With keys a and b and only a present, all mode rejects the entry and any other mode
        // returns [a].
        val ok = if (e.matchMode.equals("all", ignoreCase = true)) hits.size == keys.size else hits.isNotEmpty()
        return if (ok) hits else null
    }

    private fun sourceText(sourcesJson: String?, ctx: WorldBookRecallContext): String {
        // Unknown source names add nothing, so a list of only unknown names gives empty text and
        // no match; recent and assistant look at the last four messages only.
        val sources = parseList(sourcesJson).ifEmpty { listOf("user", "recent") }
        val recent = ctx.recentMessages.takeLast(4)
        return buildString {
            if ("user" in sources) appendLine(ctx.lastUserMessage)
            if ("recent" in sources) recent.forEach { appendLine(it["content"]) }
            if ("assistant" in sources) recent.filter { it["role"] == "assistant" }.forEach { appendLine(it["content"]) }
        }
    }

    private fun statesMatch(json: String?, scene: Map<String, Any>): Boolean {
        // Absent, blank or non-object JSON means no conditions; otherwise every key must match,
        // and a key missing from the scene fails.
        val triggers = json?.takeIf { it.isNotBlank() }
            ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() } ?: return true
        return triggers.entrySet().all { (key, expected) -> valueMatches(scene[key], expected) }
    }

    private fun valueMatches(actual: Any?, expected: JsonElement): Boolean {
        actual ?: return false
        if (expected.isJsonArray) return expected.asJsonArray.any { valueMatches(actual, it) }
        val want = if (expected.isJsonPrimitive) expected.asString.trim() else return false
        // A trimmed value such as >=60 or = 3.5 becomes a numeric comparison when the actual value
        // parses as a number; otherwise it falls through to text comparison.
        val op = Regex("^(>=|<=|!=|>|<|=)\\s*(-?\\d+(?:\\.\\d+)?)$").find(want)
        val number = (actual as? Number)?.toDouble() ?: actual.toString().toDoubleOrNull()
        if (op != null && number != null) {
            val v = op.groupValues[2].toDouble()
            return when (op.groupValues[1]) {
                ">=" -> number >= v
                "<=" -> number <= v
                ">" -> number > v
                "<" -> number < v
                "!=" -> number != v
                else -> number == v
            }
        }
        // Matches on case-insensitive text or on equal numbers: actual 60 against expected 60.0
        // fails as text but passes because 60.0 == 60.0.
        return actual.toString().equals(want, ignoreCase = true) || (number != null && want.toDoubleOrNull() == number)
    }

    private fun parseList(raw: String?): List<String> {
        val text = raw?.trim().orEmpty()
        if (text.isEmpty()) return emptyList()
        val items = if (text.startsWith("[")) {
            // Any parse failure or non-string element empties the whole list.
            runCatching { JsonParser.parseString(text).asJsonArray.map { it.asString } }.getOrDefault(emptyList())
        } else {
            // Splits on the ASCII comma, the full-width comma and the enumeration comma.
            text.split(',', '，', '、')
        }
        return items.map { it.trim() }.filter { it.isNotEmpty() }
    }
}
