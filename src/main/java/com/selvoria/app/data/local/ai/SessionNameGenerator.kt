/*
 * Checks whether a session still has a placeholder name and, if it does, asks the chat failover
 * queue for a short title built from the latest turns. Each guard returns null early, so a null
 * result means the old name stays.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.queueFor
import com.selvoria.app.data.local.recordSecondaryTokenUsage

/**
 * 会话自动命名：会话还叫默认名（空、“新会话”一类、角色名或群成员名）且已有一问一答时，请聊天模型
 * 起一个不超过 12 个字的标题；否则、或模型失败时返回 null。
 */
class SessionNameGenerator(private val repository: LocalRepository) {
    suspend fun tryAutoName(
        session: LocalSessionEntity,
        history: List<Map<String, String>>,
        characterNames: String,
        characterDescriptions: String,
    ): String? {
        val name = session.name.trim()
        // The trimmed name must be a placeholder, the session's character name or the member
        // names, so a name the user chose returns null.
        if (name !in DEFAULT_NAMES && name != session.characterName && name != characterNames) return null
        if (history.none { it["role"] == "user" } || history.none { it["role"] == "assistant" }) return null
        // The return inside ifEmpty exits tryAutoName itself, so no model call is made when there
        // are no chat models.
        val queue = repository.queueFor("chat").ifEmpty { return null }
        // Only the last six entries are used, each cut to 200 characters, and any role other than
        // user is labelled as the character.
        val transcript = history.takeLast(6).joinToString("\n") { "${if (it["role"] == "user") "用户" else "角色"}：${it["content"].orEmpty().take(200)}" }
        val prompt = "请根据下面的对话，为这个会话起一个不超过 12 个字的中文标题。只输出标题本身，不要引号和标点。\n" +
            "角色：$characterNames\n$characterDescriptions\n\n$transcript"
        val result = repository.aiClient.chatOnceWithFailover(
            queue, listOf(mapOf("role" to "user", "content" to prompt)), emptyMap(), session.id, { false }, LocalAiStreamCallbacks(),
        )
        if (result.error != null) return null
        // Usage is logged under the session_name scene only after a successful call, and absent
        // counts are recorded as 0.
        result.usage.takeIf { it.isNotEmpty() }?.let {
            repository.recordSecondaryTokenUsage(session.id, result.name, "session_name", it["prompt_tokens"] ?: 0, it["completion_tokens"] ?: 0)
        }
        // Takes the first non-blank line, strips quotes, brackets, full stops and spaces from both
        // ends, and caps it at 20 characters, so 《雨夜》。 becomes 雨夜.
        return result.content.lineSequence().map { it.trim() }.firstOrNull { it.isNotEmpty() }
            ?.trim('"', '“', '”', '「', '」', '《', '》', '。', '.', ' ')
            ?.take(20)?.ifBlank { null }
    }

    private companion object {
        val DEFAULT_NAMES = setOf("", "新会话", "新对话", "新群聊", "群聊", "未命名会话", "New Chat")
    }
}
