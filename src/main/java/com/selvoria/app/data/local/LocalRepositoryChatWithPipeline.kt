/*
 * Runs one local chat turn as a cold Flow of RealtimeEvent on Dispatchers.IO. It checks the
 * session and a usable chat model, registers one LocalGenerationController per session, and stores
 * the user message. It then hands off to a slash-command producer, the group flow, or the
 * single/Agent pipeline through ChatPipelineCollector. Afterwards it saves the prompt debug data
 * from ctx.metadata, tries auto-naming, emits the closing events and notifies. The helpers build
 * the pipeline callbacks, the request metadata, the term-overlap memory recall and the group
 * speaker logging.
 */
package com.selvoria.app.data.local

import com.selvoria.app.data.local.ai.CharacterIdentity
import com.selvoria.app.data.local.ai.ChatRequest
import com.selvoria.app.data.local.ai.LocalGenerationController
import com.selvoria.app.data.local.ai.LocalPipelineCallbacks
import com.selvoria.app.data.local.ai.LocalStateSnapshotRepository
import com.selvoria.app.data.local.ai.PipelineContext
import com.selvoria.app.data.local.ai.aiContextMessages
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.remote.RealtimeEvent
import com.selvoria.app.notification.ChatNotifier
import com.selvoria.app.widget.SelvoriaWidgetProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runBlocking
import java.time.Instant
import java.util.UUID

/**
 * 本地模式的一轮聊天：存下用户消息，然后跑流水线——群聊交给 [ChatGroupWithPipelineFlow]（每位发言者
 * 一轮），单聊与 Agent 会话经 [ChatPipelineCollector]（Agent 带工具）——并把流事件依次发出：
 * NewMessage（用户消息已存）、StreamStart / ReasoningChunk / StreamChunk、Usage、AiResponse、StreamEnd
 * （助手消息已存）、ForegroundComplete、可能的 SessionRenamed，最后 ReplyPostProcessed。出错时发 Error。
 * 生成中调用 [LocalRepository.stopGeneration] 会停下，已生成的部分照样保存。以 `/命令名` 开头的内容是本地斜杠命令
 * （[executeLocalSlashCommand]），只发进度卡片与结尾的事件。
 */
fun LocalRepository.chatWithPipeline(
    sessionId: String,
    content: String,
    attachments: List<Map<String, Any?>>? = null,
    reasoningEffort: ReasoningEffort = ReasoningEffort.MEDIUM,
): Flow<RealtimeEvent> = flow {
    // Keeps this collector so nested producers can emit into the same flow.
    val out = this
    val session = sessionDao.getById(sessionId)
    // For an unknown session, only Error and StreamEnd are sent and nothing is stored.
    if (session == null) {
        emit(RealtimeEvent.Error("会话不存在"))
        emit(RealtimeEvent.StreamEnd(sessionId))
        return@flow
    }
    val isAgent = session.sessionMode.equals("agent", ignoreCase = true)
    // 停用的模型不参与对话，即使它仍标着当前模型。
    val activeModel = findActiveModel("chat")?.takeIf { it.enabled } ?: queueFor("chat").firstOrNull()
    if (activeModel == null) {
        emit(RealtimeEvent.Error("未配置聊天模型，请先在 AI 配置中添加并启用一个 chat 模型", isAgent))
        emit(RealtimeEvent.StreamEnd(sessionId, isAgent))
        return@flow
    }
    val controller = LocalGenerationController()
    // Registering a new controller stops any earlier one for this session, so a new turn halts a
    // running one.
    generationControllers.put(sessionId, controller)?.stop()
    currentSessionId = sessionId
    try {
        val now = nowIso()
        val command = LocalParsedCommand.parse(content)
        // The stored content passes through the user message filters, while command parsing and
        // the pipeline use the raw content.
        val userMessage = LocalMessageEntity(UUID.randomUUID().toString(), sessionId, "user", applyMessageFilters(content, "user", sessionId), timestamp = now, createdAt = now, source = command?.let { LOCAL_COMMAND_SOURCE })
        messageDao.upsert(userMessage)
        // The message count includes the message just stored.
        sessionDao.touch(sessionId, userMessage.content.take(200), messageDao.listBySession(sessionId).size, now)
        emit(RealtimeEvent.NewMessage(isAgent))

        // 斜杠命令在本地执行，不经模型：进度卡片挂在命令消息上。
        if (command != null) {
            // channelFlow lets the producer send from concurrent coroutines. The return skips
            // naming and notifications, but finally still unregisters the controller.
            emitAll(channelFlow { SlashCommandEventProducer(this@chatWithPipeline, session, activeModel, command, userMessage.id, sessionId).produce(this) })
            return@flow
        }

        if (session.sessionMode.equals("group", ignoreCase = true)) {
            // The group flow emits into the same collector and handles every speaker itself.
            ChatGroupWithPipelineFlow(session, content, this@chatWithPipeline, attachments, controller, activeModel, userMessage.id, reasoningEffort)(out)
            return@flow
        }
        val character = session.characterId?.let { characterDao.getById(it) }
        // Chooses the fallback queue from the content, attachments and session mode.
        val queue = routedChatQueue(sessionId, content, attachments, session.sessionMode)
        val callbacks = pipelineCallbacks(session, character, activeModel, queue, userMessage.id, controller, reasoningEffort)
        val metadata = chatMetadata(session, reasoningEffort)
        val ctx = PipelineContext(ChatRequest.forLocal(sessionId, content, "local-user", attachments, metadata))
        // The pipeline polls this to notice stopGeneration.
        ctx.stopRequested = { controller.isStopped() }
        // The same metadata goes into the request and into ctx.metadata.
        ctx.metadata.putAll(metadata)
        // coroutineScope waits for every coroutine the collector starts before persisting the
        // results below.
        coroutineScope { ChatPipelineCollector(callbacks, out, session, ctx, true, this@chatWithPipeline).collectPipeline(this) }
        // The value is cast to String, so any other type would throw ClassCastException.
        ctx.metadata["composed_system_prompt"]?.let { sessionDao.updateComposedSystemPrompt(sessionId, it as String) }
        ctx.metadata["prompt_stack_debug"]?.let { sessionDao.updatePromptStackDebug(sessionId, gson.toJson(it)) }
        emit(RealtimeEvent.ForegroundComplete(sessionId))
        val reply = ctx.finalContent.orEmpty()
        // Auto-naming is skipped for a blank reply or a stopped turn.
        if (reply.isNotBlank() && !controller.isStopped()) {
            runCatching {
                // Re-reads the session so the name generator sees its current state; a missing
                // session means no rename.
                val latest = sessionDao.getById(sessionId) ?: return@runCatching null
                sessionNameGenerator.tryAutoName(latest, listAiContextMessages(sessionId), character?.name.orEmpty(), character?.description.orEmpty().take(500))
            }.onFailure { LocalLogger.w("LocalRepository", "会话自动命名失败（不影响主流程）", it) }
                .getOrNull()?.let { name ->
                    sessionDao.updateName(sessionId, name, nowIso())
                    // Sent only when the generator returns a name.
                    emit(RealtimeEvent.SessionRenamed(sessionId, name))
                }
        }
        // The list holds the reply, or is empty when the reply is blank.
        emit(RealtimeEvent.ReplyPostProcessed(sessionId, listOf(reply).filter { it.isNotBlank() }))
        // Without appContext, no notification or widget refresh happens.
        appContext?.let { ChatNotifier.onReplyFinished(it, sessionId, session.name, reply); SelvoriaWidgetProvider.updateAll(it) }
    } finally {
        // The two-argument remove only removes this controller, so one registered by a newer turn
        // stays.
        generationControllers.remove(sessionId, controller)
    }
}.flowOn(Dispatchers.IO)

/** 单聊与 Agent 会话的回调（群聊在 ChatGroupWithPipelineFlow 里为每位发言者各建一份）。 */
private fun LocalRepository.pipelineCallbacks(
    session: LocalSessionEntity,
    character: LocalCharacterEntity?,
    activeModel: LocalAiModelEntity,
    queue: List<LocalAiModelEntity>,
    parentMessageId: String,
    controller: LocalGenerationController,
    reasoningEffort: ReasoningEffort,
) = LocalPipelineCallbacks(
    db = db,
    aiClient = aiClient,
    activeModel = activeModel,
    session = session,
    character = character,
    worldBookEntries = emptyList(),
    characterRuntime = characterRuntime,
    characterIdentity = character?.let { CharacterIdentity(it.id, "local-user", session.id, null, "local") },
    parentMessageId = parentMessageId,
    knowledgeSearch = { query -> PromptKnowledgeSearch(this, query, session.id, character).search() },
    memoryRecall = character?.let { ch -> { query: String -> runBlocking { recallCharacterMemory(query, session, ch) } } },
    tokenUsage = { sid, characterId, providerId, modelName, prompt, completion, scene, requestId, success, inputCost, outputCost ->
        appendTokenUsageRecord(sid, providerId, modelName, prompt, completion, scene, null, requestId, success, characterId, inputCost, outputCost)
    },
    thinkingCardPersister = { card -> ThinkingCardPersister(this, parentMessageId, card).persist() },
    workspaceDir = appContext?.filesDir?.let { LocalWorkspaceStorage.resolve(it, session.id) },
    execAuthorizationManager = localExecAuthorizationManager,
    mcpCallTool = localMcpRuntime::callTool,
    localToolCall = this::handleLocalToolCall,
    stateSnapshotRepository = character?.let { LocalStateSnapshotRepository(db.stateSnapshotDao()) },
    visionDescriber = PipelineVisionDescriber(this, session.id, controller),
    fallbackQueue = queue,
    coordinator = failoverCoordinator,
    hookExecutor = hookExecutor,
    groupSpeakerEvent = { _, _ -> },
    generationController = controller,
    reasoningEffort = reasoningEffort,
    execConfirm = { req -> _execConfirmationEvents.tryEmit(req) },
    replyFilter = { applyMessageFilters(it, "assistant", session.id) },
)

private fun LocalRepository.chatMetadata(session: LocalSessionEntity, reasoningEffort: ReasoningEffort): Map<String, Any> = buildMap {
    put("session_mode", session.sessionMode)
    put("auto_state_interval", session.autoStateInterval)
    put("reasoning_effort", reasoningEffort.wireValue)
    // For example, "a,,b" becomes [a, b], and the key is left out when no keys remain.
    session.disabledPromptKeys?.split(",")?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }?.let { put("disabled_prompt_keys", it) }
    // Custom prompts that fail to parse, or an empty list, are left out without an error.
    session.customPrompts?.let { runCatching { gson.fromJson<List<Map<String, Any?>>>(it, CustomPromptsTypeToken().type) }.getOrNull() }
        ?.takeIf { it.isNotEmpty() }?.let { put("custom_prompts", it) }
    session.userPersona?.takeIf { it.isNotBlank() }?.let { put("user_persona", it) }
}

/** 发给模型的历史（role、content、sender），旧的在前。 */
suspend fun LocalRepository.listAiContextMessages(sessionId: String): List<Map<String, String>> =
    aiContextMessages(messageDao.listBySession(sessionId))

/**
 * 角色对本地用户的记忆中与这句话最相关的几条：按与查询共有的词（中文按两字词）计分，加上重要度，
 * 过期的不要；没有记忆时为空串。
 */
suspend fun LocalRepository.recallCharacterMemory(query: String, session: LocalSessionEntity, character: LocalCharacterEntity): String {
    // Expiry is compared as text with Instant.toString().
    val now = Instant.now().toString()
    // Looks at up to 60 memories of this character about "local-user".
    val memories = db.memoryDao().listByCharacterAndTarget(character.id, "local-user", 60)
        .filter { it.expiresAt.isNullOrBlank() || it.expiresAt > now }
    if (memories.isEmpty()) return ""
    val terms = terms(query)
    // Each query term found in the title, summary or content adds 10, then importance is added.
    // For example, 2 matching terms with importance 3 score 23, and the top 6 are kept.
    val picked = memories
        .map { m -> m to terms.count { it in m.title || it in m.summary || it in m.content } * 10 + m.importance }
        .sortedByDescending { it.second }
        .take(6)
        .map { it.first }
    // Each line uses the summary, or the first 200 characters of the content when the summary is
    // blank.
    return "关于对方的记忆：\n" + picked.joinToString("\n") { "- ${it.title}：${it.summary.ifBlank { it.content.take(200) }}" }
}

private fun terms(text: String): Set<String> {
    // ASCII letter and digit runs of two or more characters, lowercased.
    val words = Regex("[A-Za-z0-9]{2,}").findAll(text).map { it.value.lowercase() }
    // Han runs become overlapping pairs, so "今天天气" gives 今天, 天天 and 天气, and a single Han character
    // gives none.
    val han = Regex("\\p{IsHan}+").findAll(text).flatMap { m -> m.value.windowed(2) }
    return (words + han).toSet()
}

/** 群聊发言者开始 / 结束：记一条日志（停止后到来的不记）。 */
fun LocalRepository.onGroupSpeakerEvent(session: LocalSessionEntity, controller: LocalGenerationController, event: String, speakerId: String) {
    // Events that arrive after a stop are not logged.
    if (!controller.isStopped()) LocalLogger.i("LocalRepository", "群聊 ${session.id} 发言者 $speakerId：$event")
}
