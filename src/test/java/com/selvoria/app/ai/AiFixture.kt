/*
 * Builds the rows and server that a local AI test needs: model rows pointed at a stub model
 * server, and characters and sessions stored through the shared LocalRepository. Helpers run one
 * chat turn to completion and read back the last chat request the server received. Rows are
 * written with upsert, so reusing an id replaces the row.
 */
package com.selvoria.app.ai

import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LocalRepository
import com.selvoria.app.data.local.chatWithPipeline
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.flow.toList
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.stubs.ModelServer

/** Model rows pointing at the model stand-in, and the session/character rows the tests chat in. */
class AiFixture(val server: ModelServer = ModelServer(0)) {
    /**
     * This is the app-wide repository from ServiceContainer, so the fixture and the app share one
     * database, which close shuts.
     */
    val repo: LocalRepository = ServiceContainer.localRepository

    /**
     * Only priority 0 is created active, and the priority becomes the seconds digit of createdAt,
     * so rows with priority 0, 1 and 2 also have creation times in that order.
     */
    suspend fun model(id: String, model: String, priority: Int = 0, tools: Boolean = true, stream: Boolean = true, reasoning: Boolean = false) =
        LocalAiModelEntity(
            id = id, name = "模型$id", protocol = "openai", baseUrl = server.baseUrl(), model = model,
            priority = priority, active = priority == 0, supportsStream = stream, supportsTools = tools, supportsReasoning = reasoning,
            inputPrice = 1.0, outputPrice = 2.0, createdAt = "2025-01-01T00:00:0${priority}Z",
        ).also { repo.aiModelDao.upsert(it) }

    suspend fun character(id: String, name: String) =
        LocalCharacterEntity(id = id, name = name, description = "$name 的设定", personality = "温和", createdAt = NOW, updatedAt = NOW)
            .also { repo.characterDao.upsert(it) }

    /**
     * sessionMode selects the turn's path (character by default, agent or group in the tests);
     * group members are given as a JSON array of ids in characterIds.
     */
    suspend fun session(id: String, mode: String = "character", characterId: String? = null, characterIds: String? = null) =
        LocalSessionEntity(id = id, name = "会话$id", characterId = characterId, sessionMode = mode, characterIds = characterIds, createdAt = NOW, updatedAt = NOW)
            .also { repo.sessionDao.upsert(it) }

    /** One local chat turn, all of its events. */
    suspend fun chat(sessionId: String, text: String): List<RealtimeEvent> = repo.chatWithPipeline(sessionId, text).toList()

    /** The messages of the last chat request the stand-in got. */
    @Suppress("UNCHECKED_CAST")
    fun lastMessages(): List<Map<String, Any?>> =
        (server.lastRequest("/chat/completions") as Map<String, Any?>)["messages"] as List<Map<String, Any?>>

    fun close() {
        server.close()
        repo.db.close()
    }

    companion object {
        const val NOW = "2025-01-01T00:00:00Z"
    }
}
