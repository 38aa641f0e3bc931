/*
 * Runs one local-mode chat turn from prompt to stored reply. process loads the history, has
 * composePrompt fill ctx.promptStack with prioritized layers, composes the system and turn
 * sections, and has buildMessages place the history between them. Images on the last user message
 * are either described as text or attached as image parts. The model is called by streamReply when
 * no tools are given, or otherwise by toolReply's loop, which runs executeTool for each call; both
 * paths return a Reply. process then picks the model record, saves the filtered message, records
 * usage and cost, runs the after-turn steps and sends the closing events.
 */
package com.selvoria.app.data.local.ai

import com.selvoria.app.data.local.db.LocalMessageEntity
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.time.Instant
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * AIPipeline has no fields, so this one shared instance serves every turn; per-turn state lives in
 * the context and callbacks.
 */
val aiPipeline = AIPipeline()

/**
 * 本地模式的一轮回复：组装提示词（系统提示、角色设定、场景、用户设定、状态、世界书、记忆、知识库、
 * 自定义提示词、Hook 注入），带上对话历史与附件调用模型——没有工具时流式故障转移，Agent 会话走工具循环；
 * 然后存下助手消息（推理、模型、令牌数、工具调用记录），记一条令牌用量，触发 Hook，发出流事件。
 * 停止时保留已生成的部分。
 */
class AIPipeline {
    // Common result of both model paths; blank content together with a non-null error means the
    // turn failed.
    private class Reply(
        val content: String = "",
        val reasoning: String = "",
        val modelId: String = "",
        val modelName: String = "",
        val modelActual: String = "",
        val promptTokens: Int = 0,
        val completionTokens: Int = 0,
        val error: String? = null,
        val tools: List<Map<String, Any?>> = emptyList(),
    )

    suspend fun process(
        ctx: PipelineContext,
        callbacks: LocalPipelineCallbacks,
        tools: List<Map<String, Any>>,
        progressReporter: LocalPipelineProgressReporter? = null,
    ) = withContext(Dispatchers.IO) {
        val session = callbacks.session
        val character = callbacks.character
        val isAgent = session.sessionMode.equals("agent", ignoreCase = true)
        val isGroup = session.sessionMode.equals("group", ignoreCase = true)
        val events = callbacks.eventChannel
        val rows = callbacks.messageDao.listBySession(session.id)
        /**
         * Only the newest MAX_HISTORY context messages are kept; with 55 of them, the first 15 are
         * dropped.
         */
        val history = aiContextMessages(rows).takeLast(MAX_HISTORY)
        /**
         * turn is null when there is no character identity or no runtime, and then the state
         * layer, the turn hooks and the snapshot are all skipped.
         */
        val turn = callbacks.characterIdentity?.let { id -> callbacks.characterRuntime?.loadTurn(id) }

        /**
         * Layers are added before the before-turn hook runs and composed only afterwards, so
         * anything added to the stack during the hook still reaches the prompt.
         */
        composePrompt(ctx, callbacks, turn, history)
        if (turn != null) callbacks.hookExecutor?.let { triggerBeforeTurnHook(it, callbacks, turn, ctx) }
        /**
         * A missing or non-list value disables nothing.
         */
        val disabled = (ctx.metadata["disabled_prompt_keys"] as? List<*>)?.map { it.toString() }.orEmpty()
        val system = ctx.promptStack.compose("system", disabled)
        ctx.metadata["prompt_stack_debug"] = ctx.promptStack.debug()
        ctx.metadata["composed_system_prompt"] = system
        /**
         * In group mode each distinct sender id maps to its character name, falling back to the id
         * itself when no character row is found.
         */
        val names = if (isGroup) {
            rows.mapNotNull { it.sender }.distinct().associateWith { id -> callbacks.db.characterDao().getById(id)?.name ?: id }
        } else emptyMap()
        /**
         * The "turn" section is composed separately so that buildMessages can put it after the
         * history.
         */
        val messages = buildMessages(callbacks, ctx, system, ctx.promptStack.compose("turn", disabled), history, names)
        /**
         * tools is sent only when non-empty, and reasoning_effort is left out for NONE.
         */
        val extra = buildMap<String, Any> {
            if (tools.isNotEmpty()) put("tools", tools)
            if (callbacks.reasoningEffort != ReasoningEffort.NONE) put("reasoning_effort", callbacks.reasoningEffort.wireValue)
        }

        if (isGroup) callbacks.groupSpeakerEvent("start", character?.id.orEmpty())
        val reply = if (tools.isEmpty()) streamReply(callbacks, messages, extra) else toolReply(callbacks, ctx, messages, extra, progressReporter)
        if (isGroup) callbacks.groupSpeakerEvent("end", character?.id.orEmpty())
        callbacks.hookExecutor?.let { triggerModelAfterCallHook(it, callbacks, turn) }

        /**
         * The model is matched by id, then by display name plus actual model, then falls back to
         * the active model; streamReply always returns an empty id, so streamed replies are
         * matched through the second lookup.
         */
        val model = callbacks.modelQueue.firstOrNull { it.id == reply.modelId }
            ?: callbacks.modelQueue.firstOrNull { it.name == reply.modelName && it.model == reply.modelActual }
            ?: callbacks.activeModel
        /**
         * A failure with no text sends Error and StreamEnd and returns early, with no saved
         * message, usage or after-turn hook. If there is partial text, for example after a stop,
         * it is still saved even though an error is present.
         */
        if (reply.content.isBlank() && reply.error != null) {
            events.send(RealtimeEvent.Error(reply.error, isAgent))
            progressReporter?.onFinish(reply.error)
            events.send(RealtimeEvent.StreamEnd(session.id, isAgent))
            return@withContext
        }
        /**
         * The id is created even when nothing is saved, because the usage record refers to it.
         */
        val messageId = UUID.randomUUID().toString()
        if (reply.content.isNotBlank()) {
            // Only the stored copy is filtered; ctx.finalContent and the snapshot use the raw
            // reply.
            val content = callbacks.replyFilter(reply.content)
            val now = Instant.now().toString()
            callbacks.messageDao.upsert(
                LocalMessageEntity(
                    id = messageId,
                    sessionId = session.id,
                    role = "assistant",
                    content = content,
                    reasoningContent = reply.reasoning.ifBlank { null },
                    sender = character?.id,
                    timestamp = now,
                    model = model.name,
                    inputTokens = reply.promptTokens,
                    outputTokens = reply.completionTokens,
                    createdAt = now,
                    toolCallHistory = reply.tools.takeIf { it.isNotEmpty() }?.let { callbacks.gson.toJson(it) },
                )
            )
            // The message count is read again after the upsert, so it includes the new reply; the
            // preview is its first 200 characters.
            callbacks.db.sessionDao().touch(session.id, content.take(200), callbacks.messageDao.listBySession(session.id).size, now)
        }
        /**
         * Usage is recorded only when some tokens were counted. Cost is the price times tokens
         * divided by one million, and it is null when the model has no price.
         */
        if (reply.promptTokens + reply.completionTokens > 0) {
            // Group mode takes precedence over agent mode.
            val scene = if (isGroup) "group_chat" else if (isAgent) "agent" else "chat"
            callbacks.tokenUsage(
                session.id, character?.id, model.id, model.name, reply.promptTokens, reply.completionTokens, scene, messageId,
                reply.error == null, model.inputPrice?.let { it * reply.promptTokens / 1_000_000 }, model.outputPrice?.let { it * reply.completionTokens / 1_000_000 },
            )
            events.send(RealtimeEvent.Usage(model.name, model.model, reply.promptTokens, reply.completionTokens))
        }
        ctx.finalContent = reply.content
        if (turn != null) {
            callbacks.hookExecutor?.let { triggerAfterTurnHook(it, callbacks, turn) }
            // The snapshot stores the request text and the unfiltered reply.
            callbacks.stateSnapshotRepository?.append(session.id, turn.state, turn.relationship, null, "turn", ctx.request.content, reply.content)
        }
        progressReporter?.onFinish(null)
        events.send(RealtimeEvent.AiResponse(isAgent))
        events.send(RealtimeEvent.StreamEnd(session.id, isAgent))
    }

    // Priorities set the layer order: base 10, profile 20, scenario 30, persona 40, state 45,
    // world book 50, memory 60, knowledge 65 and custom prompts 80.
    private suspend fun composePrompt(ctx: PipelineContext, callbacks: LocalPipelineCallbacks, turn: CharacterTurnContext?, history: List<Map<String, String>>) {
        val stack = ctx.promptStack
        val session = callbacks.session
        val ch = callbacks.character
        val userText = ctx.request.content
        val agent = session.sessionMode.equals("agent", ignoreCase = true)
        // The order is session prompt, then character prompt, then AGENT_PROMPT for agent
        // sessions, and otherwise an empty string.
        stack.add("system.base", session.systemPrompt ?: ch?.systemPrompt ?: if (agent) AGENT_PROMPT else "", 10)
        if (ch != null) {
            // Only the fields that are set become lines, and they are joined with newlines after
            // the fixed identity line.
            stack.add("character.profile", listOfNotNull(
                "你是「${ch.name}」，始终以${ch.name}的身份说话。",
                ch.description?.let { "设定：$it" },
                ch.personality?.let { "性格：$it" },
                ch.basicInfo?.let { "基本信息：$it" },
                ch.rules?.let { "规则：$it" },
                ch.responseFormat?.let { "回复格式：$it" },
                ch.exampleDialogues?.let { "对话示例：$it" },
            ).joinToString("\n"), 20)
        }
        (session.scenario ?: ch?.scenario)?.let { stack.add("session.scenario", "场景：$it", 30) }
        ((ctx.metadata["user_persona"] as? String) ?: session.userPersona)?.let { stack.add("user_persona", "用户设定：$it", 40) }
        // The turn destructures into state and relationship.
        turn?.let { (s, r) ->
            stack.add("character.state", "当前状态：心情${s.mood}（强度 ${s.moodIntensity}），精力 ${s.energy}；对对方的好感 ${r.affection}、信任 ${r.trust}、熟悉 ${r.familiarity}。", 45)
        }
        // With a character runtime, the character's world book is matched against the user text,
        // state, relationship and history. Otherwise the static entries are matched, and entries
        // with null content are dropped.
        val lore = if (ch != null && callbacks.characterRuntime != null) {
            callbacks.characterRuntime.worldBookStore.match(ch.id, userText, turn?.state, turn?.relationship, session.id, history.map { it["content"].orEmpty() })
                .map { it.content }
        } else {
            WorldBookMatcher.matchEntries(WorldBookRecallContext(userText, history, emptyMap(), "", session.id), callbacks.worldBookEntries)
                .mapNotNull { it.entry.content }
        }
        // When nothing non-blank remains, the layer is added with empty text; otherwise the header
        // is prepended.
        stack.add("world_book", lore.filter { it.isNotBlank() }.joinToString("\n\n").let { if (it.isBlank()) "" else "世界设定：\n$it" }, 50)
        // Memory and knowledge layers are added only when their callback exists and returns
        // non-null.
        callbacks.memoryRecall?.invoke(userText)?.let { stack.add("memory", it, 60) }
        callbacks.knowledgeSearch?.invoke(userText)?.let { stack.add("knowledge", it, 65) }
        (ctx.metadata["custom_prompts"] as? List<*>).orEmpty()
            .filter { (it as? Map<*, *>)?.get("enabled") != false }
            .sortedWith { a, b -> if (a is Map<*, *> && b is Map<*, *>) OrderComparator().compare(a, b) else 0 }
            .forEachIndexed { i, item ->
                val text = if (item is Map<*, *>) item["content"]?.toString().orEmpty() else item?.toString().orEmpty()
                // Entries with enabled set to false are skipped, while entries that lack the flag
                // are kept. Keys are numbered after sorting by order, so custom.0 has the lowest
                // order. Non-map items use their toString text.
                stack.add("custom.$i", text, 80)
            }
    }

    // The output order is system message, then history, then the turn prompt as a trailing system
    // message.
    private suspend fun buildMessages(
        callbacks: LocalPipelineCallbacks,
        ctx: PipelineContext,
        system: String,
        turnPrompt: String,
        history: List<Map<String, String>>,
        names: Map<String, String>,
    ): List<Map<String, Any>> {
        val out = mutableListOf<Map<String, Any>>()
        if (system.isNotBlank()) out += mapOf("role" to "system", "content" to system)
        // Only the last user message gets attachments; with no user message the index is -1 and
        // none are attached.
        val lastUser = history.indexOfLast { it["role"] == "user" }
        history.forEachIndexed { i, m ->
            val sender = m["sender"]
            // In group chats, replies from other characters are sent as user messages prefixed
            // with 【name】, so the model sees only its own replies as assistant turns.
            val other = names.isNotEmpty() && m["role"] == "assistant" && sender != null && sender != callbacks.character?.id
            val text = if (other) "【${names[sender]}】${m["content"]}" else m["content"].orEmpty()
            val content: Any = if (i == lastUser) withAttachments(callbacks, ctx, text) else text
            out += mapOf("role" to if (other) "user" else m["role"].orEmpty(), "content" to content)
        }
        if (turnPrompt.isNotBlank()) out += mapOf("role" to "system", "content" to turnPrompt)
        return out
    }

    /** 图片附件：有识图回调时转成文字描述，否则作为 image_url 内容块交给模型。 */
    private suspend fun withAttachments(callbacks: LocalPipelineCallbacks, ctx: PipelineContext, text: String): Any {
        // The URL is taken from url, image_url, data_url or uri, in that order; blank values are
        // dropped, and each image keeps its name.
        val images = ctx.request.attachments.orEmpty().mapNotNull { a ->
            (a["url"] ?: a["image_url"] ?: a["data_url"] ?: a["uri"])?.toString()?.takeIf { it.isNotBlank() }?.let { inlineLocalImage(it) to a["name"]?.toString().orEmpty() }
        }
        // Without images the content stays a plain string rather than a list of parts.
        if (images.isEmpty()) return text
        if (callbacks.visionDescriber != null) {
            return text + images.map { (url, name) -> "\n\n【附件: $name】\n" + describeVision(callbacks, url, "请详细描述这张图片的内容，包括其中的文字。") }.joinToString("")
        }
        // Image parts follow a single text part.
        return listOf(mapOf("type" to "text", "text" to text)) + images.map { (url, _) -> mapOf("type" to "image_url", "image_url" to mapOf("url" to url)) }
    }

    /** 本地模式的附件是本机路径（会话工作区里的文件），模型读不到：改成 data URL。 */
    private fun inlineLocalImage(url: String): String {
        // Only absolute paths to existing files are inlined; URLs and data URLs pass through
        // unchanged. The whole file is read into memory, and the MIME type falls back to
        // image/png.
        val file = java.io.File(url).takeIf { url.startsWith("/") && it.isFile } ?: return url
        val mime = java.net.URLConnection.guessContentTypeFromName(file.name) ?: "image/png"
        return "data:$mime;base64," + java.util.Base64.getEncoder().encodeToString(file.readBytes())
    }

    // The call fills both builders while it streams. A cancellation is swallowed only when the
    // user stopped generation, so the partial text survives; any other cancellation is rethrown.
    private suspend fun streamReply(callbacks: LocalPipelineCallbacks, messages: List<Map<String, Any>>, extra: Map<String, Any>): Reply {
        val content = StringBuilder()
        val reasoning = StringBuilder()
        val call = ModelStreamCall(callbacks, messages, extra, LocalStreamEventCoalescer(callbacks.eventChannel), reasoning, content)
        try {
            call.run()
        } catch (e: CancellationException) {
            if (!callbacks.generationController.isStopped()) throw e
        }
        val usage = call.usage.orEmpty()
        return Reply(
            content.toString(), reasoning.toString(), "", call.usedModelName, call.usedActualModel,
            (usage["prompt"] as? Int) ?: 0, (usage["completion"] as? Int) ?: 0, call.streamError,
        )
    }

    // The loop's model and tool callbacks are plain functions, so runBlocking bridges them to the
    // suspending calls. A failed model call is thrown as FailoverHttpException, and a
    // ToolLoopModelError becomes a Reply that carries only the error.
    private fun toolReply(
        callbacks: LocalPipelineCallbacks,
        ctx: PipelineContext,
        messages: List<Map<String, Any>>,
        extra: Map<String, Any>,
        reporter: LocalPipelineProgressReporter?,
    ): Reply {
        val coalescer = LocalStreamEventCoalescer(callbacks.eventChannel)
        val stream = LocalAiStreamCallbacks(coalescer::onStart, coalescer::onReasoningChunk, ContentChunkRef(coalescer))
        val session = ToolLoopSession(
            initialMessages = messages,
            modelCall = { msgs, _ ->
                val r = runBlocking { ChatOnceWithFailoverCall(callbacks, msgs, extra, stream).run() }
                if (r.error != null) throw FailoverHttpException(r.statusCode, r.error)
                mapOf("content" to r.content, "reasoning" to r.reasoning, "tool_calls" to r.toolCalls, "usage" to r.usage,
                    "model_id" to r.id, "model_name" to r.name, "model_actual" to r.model)
            },
            toolExecutor = { call, name, _, _ ->
                @Suppress("UNCHECKED_CAST")
                runBlocking { executeTool(callbacks, call, name) }.filterValues { it != null } as Map<String, Any>
            },
            hooks = ToolLoopHooks(
                onToolStart = { call, name, _, _ -> reporter?.onToolStart(name, argumentsOf(call)) },
                onToolResult = { _, result, name, _, _ -> reporter?.onToolResult(name, result); result },
            ),
            maxIterations = 12,
            shouldStop = SessionShouldStop(ctx),
        )
        val result = try {
            runToolLoop(session)
        } catch (e: ToolLoopModelError) {
            return Reply(error = e.message?.ifBlank { null } ?: "模型调用失败")
        }
        // Token keys here are prompt_tokens and completion_tokens, unlike the stream path; the
        // tool messages become the stored tool-call history.
        return Reply(
            result.finalContent, result.finalReasoning, result.modelId, result.modelName, result.modelActualName,
            (result.usage["prompt_tokens"] as? Int) ?: 0, (result.usage["completion_tokens"] as? Int) ?: 0, null, result.toolMessages,
        )
    }

    /** exec 在工作区里运行（先经用户确认），mcp__ 开头的交给 MCP，其余是本地工具。 */
    private suspend fun executeTool(callbacks: LocalPipelineCallbacks, call: Map<String, Any?>, name: String): Map<String, Any?> {
        val args = argumentsOf(call)
        if (name.startsWith("mcp__")) return callbacks.mcpCallTool(name, args)
        if (name != "exec") return callbacks.localToolCall(callbacks.session.id, name, args)
        // exec checks run in this order: workspace, non-empty command, user authorization. Without
        // an authorization manager the command is allowed.
        val workspace = callbacks.workspaceDir ?: return mapOf("success" to false, "error" to "本会话没有工作区")
        val command = args["command"]?.toString()?.trim().orEmpty()
        if (command.isEmpty()) return mapOf("success" to false, "error" to "命令不能为空")
        val allowed = callbacks.execAuthorizationManager?.authorize(callbacks.session.id, command, callbacks.execConfirm) ?: true
        if (!allowed) return mapOf("success" to false, "error" to "用户未允许执行该命令")
        // A missing or non-numeric value gives 60 seconds, and the result is clamped to 1..600, so
        // 900 becomes 600.
        val timeout = ((args["timeout_seconds"] as? Number)?.toLong() ?: 60L).coerceIn(1, 600)
        val r = LocalLinuxSandboxCoordinator.execute(null, callbacks.session.id, workspace, command, timeout * 1000, callbacks.generationController::isStopped)
        // success means exit code 0.
        return mapOf("success" to (r.exitCode == 0), "exit_code" to r.exitCode, "output" to r.output, "timed_out" to r.timedOut)
    }

    // A missing or non-map arguments value yields an empty map.
    @Suppress("UNCHECKED_CAST")
    private fun argumentsOf(call: Map<String, Any?>): Map<String, Any?> = call["arguments"] as? Map<String, Any?> ?: emptyMap()

    private companion object {
        const val MAX_HISTORY = 40
        // Used only in agent sessions where neither the session nor the character has a system
        // prompt.
        const val AGENT_PROMPT = "你是运行在用户手机上的智能助手 Agent。需要时调用工具完成任务：exec 在会话工作区里运行命令，" +
            "文件工具读写工作区，skill_ 工具查阅技能说明，db_query 查询本地数据，mcp__ 开头的是已连接的 MCP 服务的工具。" +
            "根据工具结果回答用户。"
    }
}
