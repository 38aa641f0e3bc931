/*
 * Bundles what one pipeline run needs and drives that run. run launches the pipeline in a child
 * coroutine that writes RealtimeEvents into eventChannel, while the caller's coroutine drains the
 * channel into a FlowCollector. Closing the channel is what ends the drain. chatOnceForGeneration
 * is the single-model step of failover and passes the controller's stop check to the client. Two
 * top-level helpers decide whether a browser screenshot call needs vision analysis and what
 * question to ask.
 */
package com.selvoria.app.data.local.ai

import com.google.gson.Gson
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalCharacterEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.local.db.LocalWorldBookEntryEntity
import com.selvoria.app.data.local.db.MessageDao
import com.selvoria.app.data.local.db.SelvoriaDatabase
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.remote.ExecConfirmationRequest
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.io.File

/**
 * 一轮流水线（一个会话，群聊里是一个发言者）所需的一切：数据库与模型客户端、会话与角色、世界书条目、
 * 记忆与知识召回、用量记录、工作区与工具入口、故障转移、Hook、停止开关。流水线的事件写进 [eventChannel]，
 * 由调用方转发给聊天页。[modelQueue] 以 [activeModel] 打头，后面是传入的备选队列（去掉重复）。
 */
class LocalPipelineCallbacks(
    val db: SelvoriaDatabase,
    val aiClient: LocalAiClient,
    val activeModel: LocalAiModelEntity,
    val session: LocalSessionEntity,
    val character: LocalCharacterEntity?,
    val worldBookEntries: List<LocalWorldBookEntryEntity>,
    val characterRuntime: CharacterRuntime?,
    val characterIdentity: CharacterIdentity?,
    val parentMessageId: String,
    /** 知识库召回：查询 → 提示词片段。 */
    val knowledgeSearch: (suspend (String) -> String)?,
    /** 角色记忆召回：查询 → 提示词片段。 */
    val memoryRecall: ((String) -> String)?,
    /** (会话, 角色, 模型行 id, 模型名, 输入, 输出, 场景, 请求 id, 成功, 输入费用, 输出费用) */
    val tokenUsage: (String, String?, String, String, Int, Int, String, String, Boolean, Double?, Double?) -> Unit,
    val thinkingCardPersister: (suspend (ThinkingCard) -> Unit)?,
    val workspaceDir: File?,
    val execAuthorizationManager: LocalExecAuthorizationManager?,
    val mcpCallTool: suspend (String, Map<String, Any?>) -> Map<String, Any?>,
    /** 本地工具（技能、数据库、工作区文件）：(会话, 工具名, 参数) → 结果。 */
    val localToolCall: suspend (String, String, Map<String, Any?>) -> Map<String, Any?>,
    val stateSnapshotRepository: StateSnapshotRepository?,
    val visionDescriber: (suspend (String, String) -> String?)?,
    fallbackQueue: List<LocalAiModelEntity>,
    val coordinator: FailoverCoordinator,
    val hookExecutor: HookExecutor?,
    /** 群聊发言者事件：("start" | "end", 角色 id)。 */
    val groupSpeakerEvent: (String, String) -> Unit,
    val generationController: LocalGenerationController,
    val reasoningEffort: ReasoningEffort,
    val execConfirm: (ExecConfirmationRequest) -> Unit,
    /** 助手回复存下之前经过的消息过滤（本地模式的过滤规则）。 */
    val replyFilter: (String) -> String = { it },
) {
    // Unlimited capacity means the pipeline's sends never suspend while they wait for the
    // collector.
    val eventChannel = Channel<RealtimeEvent>(Channel.UNLIMITED)
    val gson = Gson()
    val messageDao: MessageDao get() = db.messageDao()
    // distinctBy keeps the first occurrence, so the active model stays first: active A with
    // fallbacks [B, A, C] gives [A, B, C].
    val modelQueue: List<LocalAiModelEntity> = (listOf(activeModel) + fallbackQueue).distinctBy { it.id }

    /** 用一个模型生成一次（故障转移的一步），片段经 [callbacks] 送出；失败抛出。 */
    suspend fun chatOnceForGeneration(
        model: LocalAiModelEntity,
        messages: List<Map<String, Any>>,
        extra: Map<String, Any>,
        callbacks: LocalAiStreamCallbacks,
    ): LocalAiResult = aiClient.chatStreaming(model, messages, extra, { generationController.isStopped() }, callbacks)

    fun getProgressReporter(ctx: PipelineContext) = LocalPipelineProgressReporter(this)

    /** 跑一遍流水线（不带工具），同时把事件转给 [collector]；事件通道在结束时关闭。 */
    suspend fun run(collector: FlowCollector<RealtimeEvent>, ctx: PipelineContext) = coroutineScope {
        val job = launch {
            try {
                // The pipeline gets an empty tool list here.
                aiPipeline.process(ctx, this@LocalPipelineCallbacks, emptyList())
            } finally {
                // Closing in finally ends the for loop below even when processing throws or is
                // cancelled. Without it, the drain would wait forever.
                eventChannel.close()
            }
        }
        // Drains events on the caller's coroutine while the launched job produces them. The loop
        // ends only when the channel is closed.
        for (event in eventChannel) collector.emit(event)
        // Waits for the pipeline coroutine once the channel has been drained.
        job.join()
    }
}

fun browserScreenshotNeedsVision(args: Map<String, Any>): Boolean {
    val action = args["action"]?.toString()?.trim()?.lowercase().orEmpty()
    // analyze may arrive as a Boolean or as text. Text counts only when it equals "true" ignoring
    // case, and a missing value counts as false.
    val explicitAnalyze = args["analyze"] as? Boolean ?: args["analyze"]?.toString()?.equals("true", ignoreCase = true) == true
    // understand_screenshot always needs vision. A plain screenshot needs it only with analyze
    // set: action " Screenshot " with analyze "TRUE" returns true.
    return action == "understand_screenshot" || (action == "screenshot" && explicitAnalyze)
}

/**
 * A missing or blank question falls back to a default prompt that asks about the screenshot's
 * visual content and layout.
 */
fun browserScreenshotVisionQuestion(args: Map<String, Any>): String {
    return args["question"]?.toString()?.trim().orEmpty().ifBlank {
        "请分析当前浏览器截图，说明页面的主要视觉内容、图片、图表、布局，以及仅靠页面文本无法判断的信息。"
    }
}
