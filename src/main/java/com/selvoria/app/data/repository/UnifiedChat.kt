/*
 * Session operations used by the chat page, all routed through either except remotePlotChoices,
 * which always calls the server. Some replies are reshaped to one form: a favourites list that
 * comes back as a JSON array becomes {"collections": [...]}, and restore and MCP-style counts read
 * a single field, defaulting to 0 when it is absent. getActiveContextLength and
 * sessionContextTokenUsage return plain numbers and never fail. Any non-Success result falls back
 * to 128000 tokens or to 0, and server mode always reports 128000.
 */
package com.selvoria.app.data.repository

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.local.activeContextLength
import com.selvoria.app.data.local.addMessageFavorites
import com.selvoria.app.data.local.clearMessages
import com.selvoria.app.data.local.compressContext
import com.selvoria.app.data.local.deleteMessageFavorite
import com.selvoria.app.data.local.forkSession
import com.selvoria.app.data.local.listMessageFavorites
import com.selvoria.app.data.local.restoreArchivedContext
import com.selvoria.app.data.local.sessionContextTokenUsage
import com.selvoria.app.data.model.MessageFavoriteRequest
import com.selvoria.app.data.model.Session

// 聊天页用到的会话操作：本地模式走 LocalRepository，服务器模式走 api/sessions/{id}/...。

/** {collections: [{id, title, created_at, messages: [...]}]}；服务器返回数组时包成同样的形状。 */
suspend fun UnifiedRepository.listMessageFavorites(sessionId: String): Resource<JsonElement?> =
    either(onLocal = { listMessageFavorites(sessionId) }, onRemote = {
        call { listMessageFavorites(sessionId).let { if (it.isJsonArray) JsonObject().apply { add("collections", it) } else it } }
    })

/** 把几条消息存成一个收藏集；结果里 success 为 false 表示没有收藏。 */
suspend fun UnifiedRepository.updateMessageFavorites(sessionId: String, req: MessageFavoriteRequest): Resource<JsonElement?> =
    either(onLocal = { addMessageFavorites(sessionId, req) }, onRemote = { call { addMessageFavorites(sessionId, req) } })

/**
 * Local deletion needs only the favourite id, while the server path also names the session.
 */
suspend fun UnifiedRepository.deleteMessageFavorite(sessionId: String, favoriteId: String): Resource<Unit> =
    either(onLocal = { deleteMessageFavorite(favoriteId) }, onRemote = { call { deleteMessageFavorite(sessionId, favoriteId) } })

/**
 * Clears the session's messages through the local store or the server endpoint, reporting only
 * success or Error.
 */
suspend fun UnifiedRepository.clearMessages(sessionId: String): Resource<Unit> =
    either(onLocal = { clearMessages(sessionId) }, onRemote = { call { clearMessages(sessionId) } })

/** 新会话；[upToMessageId] 为 null 时复制全部消息。 */
suspend fun UnifiedRepository.forkSession(sessionId: String, upToMessageId: String? = null): Resource<Session> =
    either(onLocal = { forkSession(sessionId, upToMessageId) }, onRemote = { call { forkSession(sessionId, mapOf("message_id" to upToMessageId)) } })

/** {compressed, archive_session_id}。 */
suspend fun UnifiedRepository.compressContext(sessionId: String): Resource<JsonElement> =
    either(onLocal = { compressContext(sessionId) }, onRemote = { call { compressContext(sessionId) } })

/** 移回的消息条数。 */
suspend fun UnifiedRepository.restoreArchivedContext(sessionId: String): Resource<Int> =
    either(onLocal = { restoreArchivedContext(sessionId) }, onRemote = { call { restoreArchivedContext(sessionId).get("restored")?.asInt ?: 0 } })

/** 当前对话模型的上下文长度（Token）；服务器模式取默认值。 */
suspend fun UnifiedRepository.getActiveContextLength(): Int =
    (either(onLocal = { activeContextLength() }, onRemote = { Resource.Success(128_000) }) as? Resource.Success)?.data ?: 128_000

/** 会话当前上下文已用的 Token（估算）；取不到时为 0。 */
suspend fun UnifiedRepository.sessionContextTokenUsage(sessionId: String): Long =
    (either(onLocal = { sessionContextTokenUsage(sessionId) }, onRemote = { call { contextUsage(sessionId).get("used_tokens")?.asLong ?: 0L } })
        as? Resource.Success)?.data ?: 0L

/** 服务器模式的剧情选项（JSON）；本地模式读 LocalRepository.getPlotChoices。 */
suspend fun UnifiedRepository.remotePlotChoices(sessionId: String, regenerate: Boolean): Resource<JsonElement> =
    remote.call { if (regenerate) regeneratePlotChoices(sessionId) else plotChoices(sessionId) }
