/*
 * Runs one group-chat turn: it reads the session's character list, scores each participant from
 * their stored relationship, and picks the speakers. Each speaker then gets their own pipeline
 * run, which streams events into the shared collector. Once the initial speakers are done,
 * cross-talk speakers may be appended to the same queue and run in the same loop. Local lists
 * collect the replies and draft responses, and a pointer keeps the last pipeline context, because
 * the post-turn steps (turn advance, prompt debug persistence, auto-naming, final events) read
 * only that last context.
 */
package com.selvoria.app.data.local

import com.google.gson.reflect.TypeToken
import com.selvoria.app.data.local.ai.CharacterIdentity
import com.selvoria.app.data.local.ai.ChatRequest
import com.selvoria.app.data.local.ai.LocalGenerationController
import com.selvoria.app.data.local.ai.LocalGroupChat
import com.selvoria.app.data.local.ai.LocalGroupConfig
import com.selvoria.app.data.local.ai.LocalGroupParticipant
import com.selvoria.app.data.local.ai.LocalGroupRoundResponse
import com.selvoria.app.data.local.ai.LocalPipelineCallbacks
import com.selvoria.app.data.local.ai.PipelineContext
import com.selvoria.app.data.local.ai.RelationshipState
import com.selvoria.app.data.local.db.LocalAiModelEntity
import com.selvoria.app.data.local.db.LocalSessionEntity
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.remote.RealtimeEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking

/**
 * Holds the inputs for a single turn. The session, message, attachments, model and parent message
 * id are shared by every speaker's pipeline.
 */
class ChatGroupWithPipelineFlow(
        private val session: LocalSessionEntity,
        private val userMessage: String,
        private val repository: LocalRepository,
        private val attachments: List<Map<String, Any?>>?,
        private val generationController: LocalGenerationController,
        private val activeModel: LocalAiModelEntity,
        private val parentMessageId: String,
        private val reasoningEffort: ReasoningEffort
) {
    /**
     * The event order is fixed. Early failures emit Error then StreamEnd and return. Otherwise the
     * collector receives each speaker's pipeline events, then ForegroundComplete, an optional
     * SessionRenamed, and finally ReplyPostProcessed.
     */
    suspend operator fun invoke(collector: FlowCollector<RealtimeEvent>) {
        var lastGroupPipelineContext: PipelineContext? = null
        var lastSpeaker: LocalGroupParticipant? = null
        // Malformed JSON becomes an empty list through runCatching. Blank ids are dropped and
        // duplicates removed, so ["a","","a","b"] becomes ["a","b"].
        val characterIds = session.characterIds?.let {
            runCatching { repository.gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }.getOrNull()
        }.orEmpty().filter { it.isNotBlank() }.distinct()
        // Ids with no stored character are skipped. The resulting map keeps the order of
        // characterIds, since toMap builds a LinkedHashMap.
        val groupCharacters = characterIds.mapNotNull { id -> repository.characterDao.getById(id)?.let { id to it } }.toMap()
        if (groupCharacters.isEmpty()) {
            collector.emit(RealtimeEvent.Error("群聊没有可用角色，请重新创建群聊并至少选择一个角色"))
            collector.emit(RealtimeEvent.StreamEnd(session.id))
            return
        }
        // The score is null when there is no relationship row or its JSON fails to parse. With
        // affection 10, trust 5 and familiarity 4, the score is 10 + 4 + 2 = 16.
        val participants = groupCharacters.values.map { c ->
            val rel = repository.db.relationshipDao().get(c.id, "local-user")
            val relState = rel?.let { runCatching { RelationshipState.fromJson(it.dataJson) }.getOrNull() }
            // 关系分：好感 + 信任×0.8 + 熟悉度×0.5
            LocalGroupParticipant(c.id, c.name, c.description.orEmpty(), c.personality.orEmpty(),
                relState?.let { it.affection + it.trust * 0.8 + it.familiarity * 0.5 })
        }
        val groupCfg = LocalGroupConfig.fromJson(session.groupConfig)
        val speakerPlan = LocalGroupChat.selectSpeakers(groupCfg, userMessage, participants, session.groupActiveSpeaker)
        if (speakerPlan.isEmpty()) {
            collector.emit(RealtimeEvent.Error("未能选择群聊发言角色"))
            collector.emit(RealtimeEvent.StreamEnd(session.id))
            return
        }
        // A value such as "a,,b" yields [a, b]. A null value yields an empty list.
        val disabledKeys = session.disabledPromptKeys?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
        val customPrompts = session.customPrompts?.let {
            runCatching { repository.gson.fromJson<List<Map<String, Any?>>>(it, CustomPromptsTypeToken().type) }.getOrNull()
        } ?: emptyList()
        // The active model is removed from the routed queue, and the remainder is handed to every
        // speaker's pipeline.
        val groupQueue = repository.routedChatQueue(session.id, userMessage, attachments, session.sessionMode).filter { it.id != activeModel.id }
        val groupReplies = mutableListOf<String>()
        val groupDraftResponses = mutableListOf<LocalGroupRoundResponse>()
        // The speaker list is a mutable copy so cross-talk speakers can be appended.
        // baseSpeakerCount marks where the original plan ends.
        val groupBaseSpeakers = speakerPlan.toMutableList()
        // 逐个处理发言者（插话角色会在循环中追加到列表末尾）
        val baseSpeakerCount = speakerPlan.size
        var speakerIndex = 0
        // A while loop is used instead of for-each because the list can grow during iteration.
        while (speakerIndex < groupBaseSpeakers.size) {
            val speaker = groupBaseSpeakers[speakerIndex]
            // The stop check runs before each speaker. When it breaks, lastSpeaker and
            // lastGroupPipelineContext still point at the previous speaker.
            if (generationController.isStopped()) break
            val speakerCharacter = groupCharacters[speaker.id]
            if (speakerCharacter == null) {
                speakerIndex++
                continue
            }
            // Any index past the original plan belongs to an appended cross-talk speaker.
            val isCrossTalkSpeaker = speakerIndex >= baseSpeakerCount
            val worldBookEntries = repository.loadWorldBookEntries(speakerCharacter.id)
            // A fresh callbacks object is built for each speaker, carrying that character's world
            // book entries and identity. Memory recall is bridged to a blocking call with
            // runBlocking. The token-usage lambda reorders its arguments into
            // appendTokenUsageRecord's parameter order.
            val speakerReplyCallbacks = LocalPipelineCallbacks(
                repository.db,
                repository.aiClient,
                activeModel,
                session,
                speakerCharacter,
                worldBookEntries,
                repository.characterRuntime,
                CharacterIdentity(speakerCharacter.id, "local-user", session.id, null, "local"),
                parentMessageId,
                null,
                { query: String -> runBlocking { repository.recallCharacterMemory(query, session, speakerCharacter) } },
                { usageSessionId, characterId, providerId, modelName, promptTokens, completionTokens, scene, requestId, success, inputCost, outputCost ->
                    repository.appendTokenUsageRecord(usageSessionId, providerId, modelName, promptTokens, completionTokens,
                        scene, null, requestId, success, characterId, inputCost, outputCost)
                },
                null,
                repository.appContext?.filesDir?.let { LocalWorkspaceStorage.resolve(it, session.id) },
                repository.localExecAuthorizationManager,
                repository.localMcpRuntime::callTool,
                repository::handleLocalToolCall,
                null,
                null,
                groupQueue,
                repository.failoverCoordinator,
                repository.hookExecutor,
                { first, second -> repository.onGroupSpeakerEvent(session, generationController, first, second) },
                generationController,
                reasoningEffort,
                { req -> repository._execConfirmationEvents.tryEmit(req) },
                { repository.applyMessageFilters(it, "assistant", session.id) },
            )
            // For base speakers, group_round_complete is true only at the last base index. For
            // cross-talk speakers, it is true only at the current end of the list. With two base
            // speakers and no cross-talk, index 0 gets false and index 1 gets true.
            val groupMetaMap = buildMap<String, Any> {
                put("session_mode", "group")
                put("group_id", session.groupId ?: session.id)
                put("group_speaker", speaker.id)
                put("group_speaker_name", speaker.name)
                put("group_round_complete", if (isCrossTalkSpeaker) {
                    speakerIndex == groupBaseSpeakers.lastIndex
                } else {
                    speakerIndex == baseSpeakerCount - 1
                })
                if (isCrossTalkSpeaker) put("cross_talk_triggered", true)
                put("auto_state_interval", session.autoStateInterval)
                put("reasoning_effort", reasoningEffort.wireValue)
                if (disabledKeys.isNotEmpty()) put("disabled_prompt_keys", disabledKeys)
                if (customPrompts.isNotEmpty()) put("custom_prompts", customPrompts)
                session.userPersona?.let { if (it.isNotBlank()) put("user_persona", it) }
            }
            val groupRequest = ChatRequest.forLocal(sessionId = session.id, content = userMessage, userId = "local-user", attachments = attachments, metadata = groupMetaMap)
            // stopRequested lets the pipeline poll the same controller this loop checks. The
            // metadata is copied onto the context as well as the request.
            val groupPipelineContext = PipelineContext(request = groupRequest)
            groupPipelineContext.stopRequested = { generationController.isStopped() }
            groupPipelineContext.metadata.putAll(groupMetaMap)
            // The group scene prompt is rebuilt for each speaker, so it names the current speaker.
            groupPipelineContext.promptStack.add("group.scene", LocalGroupChat.buildSystemPrompt(session.name, participants, speaker), 85, position = "turn")
            // This pointer is overwritten every iteration, so persistence and auto-naming use only
            // the last speaker's context.
            lastGroupPipelineContext = groupPipelineContext
            // coroutineScope waits for everything run launches, so the next speaker starts only
            // after this one has fully finished.
            coroutineScope {
                speakerReplyCallbacks.run(collector, groupPipelineContext)
            }
            lastSpeaker = speaker
            // Only non-blank replies from base speakers become drafts, and the drafts are the
            // input to cross-talk selection.
            if (!isCrossTalkSpeaker && groupPipelineContext.finalContent.orEmpty().isNotBlank()) {
                groupDraftResponses += LocalGroupRoundResponse(speaker.id, speaker.name, groupPipelineContext.finalContent.orEmpty())
            }
            // 群内互动：所有初始发言者说完后分析是否需要插话
            if (speakerIndex == baseSpeakerCount - 1 && groupCfg.allowCharacterCrossTalk && !generationController.isStopped()) {
                groupBaseSpeakers.addAll(LocalGroupChat.collectCrossTalkSpeakers(groupDraftResponses, participants, groupCfg.crossTalkMaxMentions))
            }
            // groupReplies collects non-blank replies from base and cross-talk speakers alike, in
            // speaking order.
            groupPipelineContext.finalContent?.takeIf { it.isNotBlank() }?.let { groupReplies.add(it) }
            speakerIndex++
        }
        // ForegroundComplete is emitted even when generation was stopped.
        collector.emit(RealtimeEvent.ForegroundComplete(session.id))
        val finalSpeaker = lastSpeaker
        // The turn pointer advances only if a speaker ran and generation was not stopped.
        if (finalSpeaker != null && !generationController.isStopped()) {
            repository.sessionDao.advanceGroupTurn(session.id, finalSpeaker.id, repository.nowIso())
        }
        // 持久化群聊 promptStackDebug 与 composed_system_prompt
        lastGroupPipelineContext?.let { ctx ->
            val promptStackDebug = ctx.metadata["prompt_stack_debug"]
            if (promptStackDebug != null) {
                try {
                    val json = repository.gson.toJson(promptStackDebug)
                    repository.sessionDao.updatePromptStackDebug(session.id, json)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    com.selvoria.app.data.local.LocalLogger.w("LocalRepository",
                        "保存群聊 prompt_stack_debug 失败: ${e.message}")
                }
            }
            // A value that is not a String, or is blank, is not persisted.
            val composedPrompt = (ctx.metadata["composed_system_prompt"] as? String)?.takeIf { it.isNotBlank() }
            if (composedPrompt != null) {
                try {
                    repository.sessionDao.updateComposedSystemPrompt(session.id, composedPrompt)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    com.selvoria.app.data.local.LocalLogger.w("LocalRepository",
                        "保存群聊 composed_system_prompt 失败: ${e.message}")
                }
            }
        }
        val finalContext = lastGroupPipelineContext
        // Auto-naming needs an unstopped turn whose last context produced non-blank content.
        if (!generationController.isStopped() && finalContext != null && !finalContext.finalContent.isNullOrBlank()) {
            try {
                // The session is re-read so naming sees its current stored state.
                val latestSession = repository.sessionDao.getById(session.id)
                if (latestSession != null) {
                    val history = repository.listAiContextMessages(session.id)
                    // Names are joined with "、" and descriptions with "；", and the descriptions
                    // are cut to 500 characters.
                    val autoName = repository.sessionNameGenerator.tryAutoName(
                        latestSession,
                        history,
                        participants.joinToString("、") { it.name },
                        participants.joinToString("；") { it.description }.take(500)
                    )
                    if (autoName != null) {
                        repository.sessionDao.updateName(session.id, autoName, repository.nowIso())
                        collector.emit(RealtimeEvent.SessionRenamed(session.id, autoName))
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown; other failures are logged so naming cannot abort the
                // turn.
                throw e
            } catch (e: Exception) {
                com.selvoria.app.data.local.LocalLogger.w("LocalRepository",
                    "群聊会话自动命名失败（不影响主流程）: ${e.message}", e)
            }
        }
        // This is the last event of a normal run and carries every collected reply.
        collector.emit(RealtimeEvent.ReplyPostProcessed(session.id, groupReplies))
    }
}
