/*
 * Declares the backend's REST calls for server mode as Retrofit suspend functions, with paths
 * relative to the Retrofit base URL. JsonElement and JsonObject results need a Gson converter.
 * Each call suspends until the reply arrives and throws when the request fails or the status is
 * not 2xx, so callers must catch. Most resources follow one pattern: GET the collection to list,
 * POST to create, PUT on the id to replace, and DELETE on the id to remove. Hooks, tasks,
 * workflows, skills and tools add a bodiless POST toggle that returns the changed item.
 */
package com.selvoria.app.data.remote

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvoria.app.data.model.AiModel
import com.selvoria.app.data.model.ApiKey
import com.selvoria.app.data.model.Channel
import com.selvoria.app.data.model.McpServer
import com.selvoria.app.data.model.MessageFilterRule
import com.selvoria.app.data.model.Skill
import com.selvoria.app.data.model.SkillFileInfo
import com.selvoria.app.data.model.SkillRequest
import com.selvoria.app.data.model.Tool
import com.selvoria.app.data.model.ToolRequest
import com.selvoria.app.data.model.CharacterPreset
import com.selvoria.app.data.model.CreateSessionRequest
import com.selvoria.app.data.model.Hook
import com.selvoria.app.data.model.HookExecutionLog
import com.selvoria.app.data.model.KnowledgeDocument
import com.selvoria.app.data.model.KnowledgeSearchResult
import com.selvoria.app.data.model.LegacyMemory
import com.selvoria.app.data.model.LoginResponse
import com.selvoria.app.data.model.LoginToken
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.PlotGraphData
import com.selvoria.app.data.model.MessageFavoriteRequest
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.StateSnapshot
import com.selvoria.app.data.model.TaskItem
import com.selvoria.app.data.model.TaskRequest
import com.selvoria.app.data.model.TokenRankings
import com.selvoria.app.data.model.TokenStats
import com.selvoria.app.data.model.Workflow
import com.selvoria.app.data.model.RandomCharacterIdea
import com.selvoria.app.data.model.WorldBook
import com.selvoria.app.data.model.WorldBookEntry
import com.selvoria.app.data.model.TranscriptionResult
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/** 远端后端的 HTTP 接口（服务器模式）。 */
interface SelvoriaApi {
    /**
     * Skill storage, markdown, reference and file calls address a skill by its name, while update,
     * delete and toggle further down use its id.
     */
    @GET("api/skills/{name}/storage")
    suspend fun getSkillStorageConfig(@Path("name") name: String): JsonObject

    /**
     * The string map is sent as a flat JSON object, and the reply comes back as raw JSON.
     */
    @PUT("api/skills/{name}/reference")
    suspend fun saveSkillReference(@Path("name") name: String, @Body body: Map<String, String>): JsonObject

    @PUT("api/skills/{name}/markdown")
    suspend fun saveSkillMarkdown(@Path("name") name: String, @Body body: Map<String, String>): JsonObject

    /** body: {username, password}。 */
    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): LoginResponse

    /**
     * Unfiltered list. The overload further down adds a purpose query on the same path.
     */
    @GET("api/ai-models")
    suspend fun listAiModels(): List<AiModel>

    @POST("api/ai-models")
    suspend fun createAiModel(@Body model: AiModel): AiModel

    /** 只覆盖非空字段。 */
    @PUT("api/ai-models/{id}")
    suspend fun updateAiModel(@Path("id") id: String, @Body model: AiModel): AiModel

    /**
     * A suspend call with no return type makes Retrofit discard the reply body, but a non-2xx
     * status still throws.
     */
    @DELETE("api/ai-models/{id}")
    suspend fun deleteAiModel(@Path("id") id: String)

    @GET("api/sessions")
    suspend fun listSessions(): List<Session>

    @GET("api/sessions/{id}")
    suspend fun getSession(@Path("id") id: String): Session

    @POST("api/sessions")
    suspend fun createSession(@Body req: CreateSessionRequest): Session

    /** 只改 [changes] 里的字段（Session 的 JSON 字段名）。 */
    @PATCH("api/sessions/{id}")
    suspend fun updateSession(@Path("id") id: String, @Body changes: Map<String, @JvmSuppressWildcards Any?>): Session

    @DELETE("api/sessions/{id}")
    suspend fun deleteSession(@Path("id") id: String)

    @GET("api/sessions/{id}/messages")
    suspend fun listMessages(@Path("id") sessionId: String): List<Message>

    /**
     * Returns the message as the backend stored it, not the object that was sent.
     */
    @POST("api/sessions/{id}/messages")
    suspend fun appendMessage(@Path("id") sessionId: String, @Body message: Message): Message

    /**
     * Removes one message by id. clearMessages uses the same path without the id.
     */
    @DELETE("api/sessions/{id}/messages/{messageId}")
    suspend fun deleteMessage(@Path("id") sessionId: String, @Path("messageId") messageId: String)

    @GET("api/characters")
    suspend fun listCharacters(): List<CharacterPreset>

    @GET("api/characters/{id}")
    suspend fun getCharacter(@Path("id") id: String): CharacterPreset

    /**
     * Takes any JSON body rather than a CharacterPreset, while the reply is still parsed as a
     * CharacterPreset.
     */
    @POST("api/characters")
    suspend fun createCharacter(@Body body: JsonElement): CharacterPreset

    /**
     * Unlike create, update sends a typed CharacterPreset.
     */
    @PUT("api/characters/{id}")
    suspend fun updateCharacter(@Path("id") id: String, @Body preset: CharacterPreset): CharacterPreset

    @DELETE("api/characters/{id}")
    suspend fun deleteCharacter(@Path("id") id: String)

    @GET("api/world-books")
    suspend fun listWorldBooks(): List<WorldBook>

    @GET("api/world-books/{id}")
    suspend fun getWorldBook(@Path("id") id: String): WorldBook

    @POST("api/world-books")
    suspend fun createWorldBook(@Body book: WorldBook): WorldBook

    @PUT("api/world-books/{id}")
    suspend fun updateWorldBook(@Path("id") id: String, @Body book: WorldBook): WorldBook

    @DELETE("api/world-books/{id}")
    suspend fun deleteWorldBook(@Path("id") id: String)

    /**
     * Entries are nested under their book's id, so update and delete need both ids.
     */
    @GET("api/world-books/{id}/entries")
    suspend fun listWorldBookEntries(@Path("id") bookId: String): List<WorldBookEntry>

    @POST("api/world-books/{id}/entries")
    suspend fun createWorldBookEntry(@Path("id") bookId: String, @Body entry: WorldBookEntry): WorldBookEntry

    @PUT("api/world-books/{id}/entries/{entryId}")
    suspend fun updateWorldBookEntry(@Path("id") bookId: String, @Path("entryId") entryId: String, @Body entry: WorldBookEntry): WorldBookEntry

    @DELETE("api/world-books/{id}/entries/{entryId}")
    suspend fun deleteWorldBookEntry(@Path("id") bookId: String, @Path("entryId") entryId: String)

    /** {count}: characters whose affection reaches [threshold]. */
    @GET("api/stats/high-affection-characters")
    suspend fun highAffectionCharacters(@Query("threshold") threshold: Int): JsonObject

    /**
     * Takes no body and returns the backend's reply as raw JSON.
     */
    @POST("api/config/reload")
    suspend fun reloadConfig(): JsonObject

    /**
     * The whole export arrives as one JsonElement held in memory, unlike the streamed workspace
     * download.
     */
    @GET("api/export")
    suspend fun exportData(): JsonElement

    /**
     * Each log line stays raw JSON, because no model class is applied.
     */
    @GET("api/logs")
    suspend fun recentLogs(): List<JsonElement>

    @GET("api/auth/tokens")
    suspend fun listLoginTokens(): List<LoginToken>

    @POST("api/auth/tokens")
    suspend fun createLoginToken(@Body body: Map<String, @JvmSuppressWildcards Any>): JsonObject

    /**
     * Revokes one token by its hash. The same path without a hash revokes all of them.
     */
    @DELETE("api/auth/tokens/{hash}")
    suspend fun revokeLoginToken(@Path("hash") hash: String)

    @DELETE("api/auth/tokens")
    suspend fun revokeAllLoginTokens()

    @GET("api/keys")
    suspend fun listApiKeys(): List<ApiKey>

    @GET("api/keys/{id}")
    suspend fun getApiKey(@Path("id") id: String): ApiKey

    /**
     * Create and update send plain string maps, and the reply is parsed as ApiKey.
     */
    @POST("api/keys")
    suspend fun createApiKey(@Body body: Map<String, String>): ApiKey

    @PUT("api/keys/{id}")
    suspend fun updateApiKey(@Path("id") id: String, @Body body: Map<String, String>): ApiKey

    @DELETE("api/keys/{id}")
    suspend fun deleteApiKey(@Path("id") id: String)
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null characterId sends a
     * bare api/memories.
     */
    @GET("api/memories")
    suspend fun listMemories(@Query("character_id") characterId: String?): List<LegacyMemory>

    @POST("api/memories")
    suspend fun createMemory(@Body memory: LegacyMemory): LegacyMemory

    @PUT("api/memories/{id}")
    suspend fun updateMemory(@Path("id") id: String, @Body memory: LegacyMemory): LegacyMemory

    @DELETE("api/memories/{id}")
    suspend fun deleteMemory(@Path("id") id: String)

    @GET("api/sessions/{id}/state-snapshots")
    suspend fun listStateSnapshots(@Path("id") sessionId: String): List<StateSnapshot>

    /**
     * period is always sent, and start and end are left out when null. For example, tokenStats(p,
     * null, null) sends only ?period=p.
     */
    @GET("api/tokens/stats")
    suspend fun tokenStats(@Query("period") period: String, @Query("start") startDate: String?, @Query("end") endDate: String?): TokenStats

    /**
     * Takes the same three query parameters as tokenStats.
     */
    @GET("api/tokens/rankings")
    suspend fun tokenRankings(@Query("period") period: String, @Query("start") startDate: String?, @Query("end") endDate: String?): TokenRankings

    /**
     * Each record stays a raw JsonObject.
     */
    @GET("api/tokens/records")
    suspend fun tokenRecords(@Query("period") period: String, @Query("start") startDate: String?, @Query("end") endDate: String?): List<JsonObject>

    // ---- 扩展：Hook、任务、工作流、知识库 ----

    @GET("api/hooks")
    suspend fun listHooks(): List<Hook>

    @POST("api/hooks")
    suspend fun createHook(@Body hook: Hook): Hook

    @PUT("api/hooks/{id}")
    suspend fun updateHook(@Path("id") id: String, @Body hook: Hook): Hook

    @DELETE("api/hooks/{id}")
    suspend fun deleteHook(@Path("id") id: String)

    /**
     * Sends no body. The reply is the hook after the toggle.
     */
    @POST("api/hooks/{id}/toggle")
    suspend fun toggleHook(@Path("id") id: String): Hook

    /**
     * limit is always sent, and a null hookId leaves out the filter parameter.
     */
    @GET("api/hooks/logs")
    suspend fun listHookLogs(@Query("limit") limit: Int, @Query("hook_id") hookId: String?): List<HookExecutionLog>

    /** body: {id, name, event, actions, conversation_id?, character_id?}。 */
    @POST("api/hooks/test")
    suspend fun testHook(@Body body: JsonElement): JsonObject

    @GET("api/tasks")
    suspend fun listTasks(): List<TaskItem>

    /**
     * Tasks are written through TaskRequest, which has no id, status or run times, so those come
     * only from the reply.
     */
    @POST("api/tasks")
    suspend fun createTask(@Body req: TaskRequest): TaskItem

    @PUT("api/tasks/{id}")
    suspend fun updateTask(@Path("id") id: String, @Body req: TaskRequest): TaskItem

    @DELETE("api/tasks/{id}")
    suspend fun deleteTask(@Path("id") id: String)

    @POST("api/tasks/{id}/toggle")
    suspend fun toggleTask(@Path("id") id: String): TaskItem

    /**
     * Returns the task row as the backend holds it after the request.
     */
    @POST("api/tasks/{id}/run")
    suspend fun runTask(@Path("id") id: String): TaskItem

    /**
     * Like run, this returns the updated TaskItem.
     */
    @POST("api/tasks/{id}/reset")
    suspend fun resetTaskStatistics(@Path("id") id: String): TaskItem

    @GET("api/workflows")
    suspend fun listWorkflows(): List<Workflow>

    /**
     * Unlike tasks, workflows are sent as a whole Workflow, including fields such as status,
     * last_run and next_run.
     */
    @POST("api/workflows")
    suspend fun createWorkflow(@Body workflow: Workflow): Workflow

    @PUT("api/workflows/{id}")
    suspend fun updateWorkflow(@Path("id") id: String, @Body workflow: Workflow): Workflow

    @DELETE("api/workflows/{id}")
    suspend fun deleteWorkflow(@Path("id") id: String)

    @POST("api/workflows/{id}/toggle")
    suspend fun toggleWorkflow(@Path("id") id: String): Workflow

    /**
     * Returns the workflow record as it stands after the request.
     */
    @POST("api/workflows/{id}/run")
    suspend fun runWorkflow(@Path("id") id: String): Workflow

    @POST("api/workflows/{id}/reset")
    suspend fun resetWorkflowStatistics(@Path("id") id: String): Workflow

    /** body: {prompt}；返回未保存的工作流。 */
    @POST("api/workflows/generate")
    suspend fun generateWorkflow(@Body body: Map<String, String>): Workflow

    @GET("api/knowledge/documents")
    suspend fun listKnowledgeDocuments(): List<KnowledgeDocument>

    @POST("api/knowledge/documents")
    suspend fun createKnowledgeDocument(@Body doc: KnowledgeDocument): KnowledgeDocument

    @PUT("api/knowledge/documents/{id}")
    suspend fun updateKnowledgeDocument(@Path("id") id: String, @Body doc: KnowledgeDocument): KnowledgeDocument

    @DELETE("api/knowledge/documents/{id}")
    suspend fun deleteKnowledgeDocument(@Path("id") id: String)

    /**
     * Returns the document after the request, as the backend reports it.
     */
    @POST("api/knowledge/documents/{id}/index")
    suspend fun indexKnowledgeDocument(@Path("id") id: String): KnowledgeDocument

    /**
     * The reply stays raw JSON.
     */
    @POST("api/knowledge/rebuild")
    suspend fun rebuildKnowledgeIndex(): JsonObject

    /**
     * Retrofit percent-encodes q. An empty string still sends q= with no value.
     */
    @GET("api/knowledge/search")
    suspend fun searchKnowledge(@Query("q") query: String): List<KnowledgeSearchResult>
    @GET("api/sessions/{id}/plot-graph")
    suspend fun plotGraph(@Path("id") sessionId: String): PlotGraphData

    /**
     * nodeId is a second path segment, and the reply is a list of Message values.
     */
    @GET("api/sessions/{id}/plot-graph/nodes/{nodeId}/path")
    suspend fun plotPath(@Path("id") sessionId: String, @Path("nodeId") nodeId: String): List<Message>

    /** body: {node_id}。 */
    @POST("api/sessions/{id}/plot-graph/switch")
    suspend fun switchPlotBranch(@Path("id") sessionId: String, @Body body: Map<String, String>)

    /** {code}：Mermaid 文本。 */
    @GET("api/sessions/{id}/plot-graph/mermaid")
    suspend fun plotMermaid(@Path("id") sessionId: String): JsonObject

    // ===== 技能、工具、MCP、消息过滤、模型（扩展页） =====
    @GET("api/skills")
    suspend fun listSkills(): List<Skill>

    /**
     * Skills are created and changed through SkillRequest, which carries the SKILL.md and
     * reference.md texts along with the settings.
     */
    @POST("api/skills")
    suspend fun createSkill(@Body body: SkillRequest): Skill

    @PUT("api/skills/{id}")
    suspend fun updateSkill(@Path("id") id: String, @Body body: SkillRequest): Skill

    @DELETE("api/skills/{id}")
    suspend fun deleteSkill(@Path("id") id: String)

    @POST("api/skills/{id}/toggle")
    suspend fun toggleSkill(@Path("id") id: String): Skill

    /**
     * Keyed by skill name. Each entry gives a type and a path, and the path can be passed to
     * readSkillFile.
     */
    @GET("api/skills/{name}/files")
    suspend fun listSkillFiles(@Path("name") name: String): List<SkillFileInfo>

    /** {content}：文件文本。 */
    @GET("api/skills/{name}/files/content")
    suspend fun readSkillFile(@Path("name") name: String, @Query("path") path: String): JsonObject

    @GET("api/tools")
    suspend fun listTools(): List<Tool>

    /**
     * ToolRequest has no id or builtin field, so those values come only from the returned Tool.
     */
    @POST("api/tools")
    suspend fun createTool(@Body body: ToolRequest): Tool

    @PUT("api/tools/{id}")
    suspend fun updateTool(@Path("id") id: String, @Body body: ToolRequest): Tool

    @DELETE("api/tools/{id}")
    suspend fun deleteTool(@Path("id") id: String)

    @POST("api/tools/{id}/toggle")
    suspend fun toggleTool(@Path("id") id: String): Tool

    @GET("api/mcp/servers")
    suspend fun listMcpServers(): List<McpServer>

    /**
     * The only call here that writes a server's fields. It takes the whole McpServer through POST.
     */
    @POST("api/mcp/servers")
    suspend fun saveMcpServer(@Body body: McpServer): McpServer

    @DELETE("api/mcp/servers/{id}")
    suspend fun deleteMcpServer(@Path("id") id: String)

    /**
     * The Boolean map is sent as a JSON object, and the reply is the updated server.
     */
    @PATCH("api/mcp/servers/{id}")
    suspend fun setMcpServerEnabled(@Path("id") id: String, @Body body: Map<String, Boolean>): McpServer

    /** {tool_count}。 */
    @POST("api/mcp/servers/{id}/connect")
    suspend fun connectMcpServer(@Path("id") id: String): JsonObject

    /**
     * Returns nothing, so only a failing status is noticed.
     */
    @POST("api/mcp/servers/{id}/disconnect")
    suspend fun disconnectMcpServer(@Path("id") id: String)

    /** {tools: [name…]}。 */
    @GET("api/mcp/servers/{id}/tools")
    suspend fun listMcpServerTools(@Path("id") id: String): JsonObject

    @GET("api/message-filters")
    suspend fun listMessageFilters(): List<MessageFilterRule>

    /**
     * Like the MCP and channel calls, saving goes through one POST that takes the whole object.
     */
    @POST("api/message-filters")
    suspend fun saveMessageFilter(@Body body: MessageFilterRule): MessageFilterRule

    @DELETE("api/message-filters/{id}")
    suspend fun deleteMessageFilter(@Path("id") id: String)

    @GET("api/channels")
    suspend fun listChannels(): List<Channel>

    @POST("api/channels")
    suspend fun saveChannel(@Body body: Channel): Channel

    @DELETE("api/channels/{id}")
    suspend fun deleteChannel(@Path("id") id: String)

    /**
     * An overload of listAiModels on the same path. purpose is non-null, so the query is always
     * sent.
     */
    @GET("api/ai-models")
    suspend fun listAiModels(@Query("purpose") purpose: String): List<AiModel>
    /**
     * POST with no body, and the reply is a list of ideas.
     */
    @POST("api/characters/random-ideas")
    suspend fun randomCharacterIdeas(): List<RandomCharacterIdea>

    /** Writes a character card from {idea}; the card is not saved. */
    @POST("api/characters/generate")
    suspend fun generateCharacter(@Body body: Map<String, String>): CharacterPreset
    /** 会话工作区 [path] 目录下的条目：name, type（file / directory）, size, path, mime_type。 */
    @GET("api/sessions/{id}/workspace/files")
    suspend fun listWorkspaceFiles(@Path("id") sessionId: String, @Query("path") path: String): List<JsonObject>

    @Multipart
    @POST("api/sessions/{id}/workspace/files")
    suspend fun uploadWorkspaceFile(@Path("id") sessionId: String, @Part file: MultipartBody.Part): JsonElement

    @Streaming
    @GET("api/sessions/{id}/workspace/files/{path}")
    suspend fun downloadWorkspaceFile(@Path("id") sessionId: String, @Path("path") path: String): ResponseBody

    @DELETE("api/sessions/{id}/workspace/files/{path}")
    suspend fun deleteWorkspaceFile(@Path("id") sessionId: String, @Path("path") path: String)

    /**
     * language is always sent as a query parameter next to the audio part.
     */
    @Multipart
    @POST("api/audio/transcriptions")
    suspend fun transcribeAudio(@Part file: MultipartBody.Part, @Query("language") language: String): TranscriptionResult

    /** body: {input, session_id, voice}；回复是音频。 */
    @POST("api/audio/speech")
    suspend fun synthesizeSpeech(@Body body: Map<String, String?>): ResponseBody
    // ---- 聊天页 ----

    @GET("api/sessions/{id}/favorites")
    suspend fun listMessageFavorites(@Path("id") sessionId: String): JsonElement

    /**
     * Both favorites calls return raw JSON rather than a model class.
     */
    @POST("api/sessions/{id}/favorites")
    suspend fun addMessageFavorites(@Path("id") sessionId: String, @Body req: MessageFavoriteRequest): JsonElement

    /**
     * Needs the session id and the favorite's own id.
     */
    @DELETE("api/sessions/{id}/favorites/{favoriteId}")
    suspend fun deleteMessageFavorite(@Path("id") sessionId: String, @Path("favoriteId") favoriteId: String)

    /**
     * Same path as deleteMessage but without a message id.
     */
    @DELETE("api/sessions/{id}/messages")
    suspend fun clearMessages(@Path("id") sessionId: String)

    /** body: {message_id?}：只复制到这条消息为止。 */
    @POST("api/sessions/{id}/fork")
    suspend fun forkSession(@Path("id") sessionId: String, @Body body: Map<String, String?>): Session

    /**
     * The reply stays raw JSON.
     */
    @POST("api/sessions/{id}/context/compress")
    suspend fun compressContext(@Path("id") sessionId: String): JsonElement

    /**
     * The reply stays a raw JsonObject.
     */
    @POST("api/sessions/{id}/context/restore")
    suspend fun restoreArchivedContext(@Path("id") sessionId: String): JsonObject

    /** {used_tokens}。 */
    @GET("api/sessions/{id}/context")
    suspend fun contextUsage(@Path("id") sessionId: String): JsonObject

    /**
     * GET reads the current choices and POST requests new ones. Both return the JsonElement type
     * that the PlotChoices event carries.
     */
    @GET("api/sessions/{id}/plot/choices")
    suspend fun plotChoices(@Path("id") sessionId: String): JsonElement

    @POST("api/sessions/{id}/plot/choices")
    suspend fun regeneratePlotChoices(@Path("id") sessionId: String): JsonElement
}
