/*
 * Drives the chat screen across many sessions: each opened session keeps its own ChatSessionState,
 * and activeState points at the current one. Every public stream is derived from activeState with
 * transformLatest, so a switch cancels the old forwarding and emits the new session's values,
 * while jobs in other sessions keep writing to their own state. A message is sent either through
 * the local pipeline, whose events arrive with their job, or over HTTP with replies coming from
 * the socket. Both paths feed handleRealtimeEvent, and a local turn ends in finishTurn, which
 * reloads, schedules speech and regenerates plot choices.
 */
package com.selvoria.app.ui.screens.chat

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.LOCAL_COMMAND_SOURCE
import com.selvoria.app.data.local.chatWithPipeline
import com.selvoria.app.data.local.generatePlotChoices
import com.selvoria.app.data.local.recordPlotTurn
import com.selvoria.app.data.local.ai.LocalSandboxCommandResult
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.data.model.Session
import com.selvoria.app.data.model.ThinkingCard
import com.selvoria.app.data.remote.HookNotification
import com.selvoria.app.data.remote.RealtimeEvent
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.data.repository.UnifiedRepository
import com.selvoria.app.data.repository.appendMessage
import com.selvoria.app.data.repository.clearMessages
import com.selvoria.app.data.repository.compressContext
import com.selvoria.app.data.repository.deleteMessage
import com.selvoria.app.data.repository.forkSession
import com.selvoria.app.data.repository.getCharacter
import com.selvoria.app.data.repository.getSession
import com.selvoria.app.data.repository.listMessages
import com.selvoria.app.data.repository.remotePlotChoices
import com.selvoria.app.data.repository.restoreArchivedContext
import com.selvoria.app.data.repository.updateSession
import com.selvoria.app.ui.components.resolveAvatarUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID

/** 流式回复在消息列表末尾的占位消息 id。 */
const val STREAMING_MESSAGE_ID = "_streaming_"

/**
 * 聊天页的视图模型。每个打开过的会话一份 [ChatSessionState]，当前会话的那份在 [activeState] 里，对外的
 * StateFlow 都跟着它切换。本地模式经 LocalRepository 的流水线对话，并收 Hook 通知与命令确认；服务器模式
 * 从 [ServiceContainer.socket] 收事件，消息经 HTTP 发出。
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
class ChatViewModel : ViewModel() {
    /**
     * Both are getters, so every use goes back to ServiceContainer instead of holding a reference.
     */
    val unified: UnifiedRepository get() = ServiceContainer.unified
    private val local get() = ServiceContainer.localRepository

    /**
     * Set only by init; async work compares against it to drop results that arrive after the user
     * switched sessions.
     */
    var currentSessionId: String = ""
        private set
    /**
     * Entries are only ever added, in init, so a session's messages and running job survive
     * leaving it and coming back.
     */
    private val states = HashMap<String, ChatSessionState>()
    /**
     * Starts with an empty-id placeholder so the derived flows have something to follow before
     * init runs.
     */
    private val activeState = MutableStateFlow(ChatSessionState(""))

    private val _session = MutableStateFlow<Session?>(null)
    val session: StateFlow<Session?> = _session
    private val _selectionMode = MutableStateFlow(false)
    val selectionMode: StateFlow<Boolean> = _selectionMode
    private val _selectedIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedIds: StateFlow<Set<String>> = _selectedIds
    private val _groupCharacters = MutableStateFlow<List<GroupCharacter>>(emptyList())
    val groupCharacters: StateFlow<List<GroupCharacter>> = _groupCharacters
    private val _compressing = MutableStateFlow(false)
    val compressing: StateFlow<Boolean> = _compressing

    /** 一次性提示（出错、已停止、已分支……），页面用 Snackbar 显示。 */
    private val _notices = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val notices: SharedFlow<String> = _notices

    /** 要打开的会话（分支出的新会话），页面据此导航。 */
    private val _openSession = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val openSession: SharedFlow<String> = _openSession

    /**
     * transformLatest restarts whenever activeState changes, so the UI always follows the active
     * session; Eagerly starts collecting at creation, so values are ready before the screen
     * subscribes.
     */
    val messages: StateFlow<List<Message>> = ChatViewModelMessagesFlow(activeState)
        .transformLatest { chatViewModelMessagesFlatMapLatest(this, it) }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val streamingContentPreview: StateFlow<String> = ChatViewModelStreamingContentFlow(activeState)
        .transformLatest { chatViewModelStreamingContentFlatMapLatest(this, it) }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val streamingReasoningPreview: StateFlow<String> = ChatViewModelStreamingReasoningFlow(activeState)
        .transformLatest { chatViewModelStreamingReasoningFlatMapLatest(this, it) }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    /**
     * These use the latest helper below, each with a step object that forwards the chosen field of
     * the active session.
     */
    val sending: StateFlow<Boolean> = ChatSessionSendingFlow(activeState).latest(ChatSessionSendingFlatMapLatest()::invoke, false)
    val ttsStates: StateFlow<Map<String, MessageTtsUiState>> = ChatViewModelTtsStatesFlow(activeState).latest(ChatViewModelTtsStatesFlatMapLatest()::invoke, emptyMap())
    val plotChoices: StateFlow<List<PlotChoice>> = PlotChoicesFlow(activeState).latest(PlotChoicesFlatMapLatest()::invoke, emptyList())
    val plotChoicesLoading: StateFlow<Boolean> = PlotChoicesLoadingFlow(activeState).latest(PlotChoicesLoadingFlatMapLatest()::invoke, false)
    val hookNotifications: StateFlow<List<HookNotification>> = HookNotificationsFlow(activeState).latest(HookNotificationsFlatMapLatest()::invoke, emptyList())
    val execConfirmation = ExecConfirmationFlow(activeState).latest(ExecConfirmationFlatMapLatest()::invoke, null)

    // 同一包里的收集器与任务直接读写这三个：它们就是当前会话状态里的流，与上面对外的流同源。
    val _sending: MutableStateFlow<Boolean> get() = activeState.value.sending
    val _plotChoices: MutableStateFlow<List<PlotChoice>> get() = activeState.value.plotChoices
    val _plotChoicesLoading: MutableStateFlow<Boolean> get() = activeState.value.plotChoicesLoading

    private var socketJob: Job? = null

    /**
     * The casts only widen types so one step signature can serve every field; the step passes
     * values of type T through unchanged, so the result is a StateFlow<T> starting at initial.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Flow<MutableStateFlow<T>>.latest(
        step: suspend (FlowCollector<Any?>, MutableStateFlow<Any?>) -> Unit,
        initial: T,
    ): StateFlow<T> = transformLatest<MutableStateFlow<T>, T> { step(this as FlowCollector<Any?>, it as MutableStateFlow<Any?>) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * Read from prefs on every call, so a mode change applies to the next action without
     * recreating the view model.
     */
    fun isLocalMode(): Boolean = ServiceContainer.prefs.isLocalMode

    private fun notice(text: String) {
        // tryEmit never suspends; with no collector the notice is lost, and when the 8-slot buffer
        // is full it is dropped.
        _notices.tryEmit(text)
    }

    /**
     * Resolves a string resource with format arguments, for example chat_send_failed with the
     * error message.
     */
    private fun notice(@StringRes id: Int, vararg args: Any) = notice(ServiceContainer.appContext.getString(id, *args))

    // ---- 打开会话 ----

    /** 打开会话：读会话与消息，连上事件来源，读出上次的剧情选项。同一会话重复调用不做事。 */
    fun init(sessionId: String) {
        // Calling init again for the current session does nothing, so recompositions and resumes
        // do not reset the selection or reload.
        if (sessionId == currentSessionId) return
        currentSessionId = sessionId
        // Reusing the stored state means a reply still streaming in that session shows up at once
        // on return.
        val state = states.getOrPut(sessionId) { ChatSessionState(sessionId) }
        activeState.value = state
        // Session info and group members are cleared rather than carried over, so the previous
        // session's header never shows while refreshSession loads.
        _session.value = null
        _groupCharacters.value = emptyList()
        // Selection belongs to the screen, not to a session, so it is cleared on every switch.
        exitSelectionMode()
        refreshSession()
        loadMessages()
        if (isLocalMode()) {
            // At most one hook-events job per session; it keeps running after the user switches
            // away.
            if (state.hookEventsJob == null) {
                state.hookEventsJob = viewModelScope.launch {
                    connectLocalHookEventsJob(
                        this, local.hookExecutor.events, ConnectLocalHookEventsMapFlow(local.execConfirmationEvents), sessionId, state,
                    )
                }
            }
        } else {
            // Server mode connects again on every session switch, while the collecting job is
            // created only once.
            connectSocket()
        }
    }

    /** 服务器模式：连上后端的事件通道，事件交给 [handleRealtimeEvent]。 */
    private fun connectSocket() {
        ServiceContainer.socket.connect(ServiceContainer.prefs.serverUrl, ServiceContainer.prefs.token)
        // socketJob is shared by all sessions; its events carry no chat job, so stateOf resolves
        // them to the active session.
        if (socketJob == null) socketJob = viewModelScope.launch { ServiceContainer.socket.events.collect(ConnectSocketCollector(this@ChatViewModel)) }
    }

    /** 重读会话（角色改动后也调用）；群聊同时重读各角色的名字与头像。剧情模式下读出上次的选项。 */
    fun refreshSession() {
        val sid = currentSessionId
        viewModelScope.launch {
            // A failed fetch leaves the session value as it was, which is null right after init.
            val s = (unified.getSession(sid) as? Resource.Success)?.data ?: return@launch
            // Drops the result if the user moved to another session while the request was in
            // flight.
            if (sid != currentSessionId) return@launch
            _session.value = s
            // Plot choices load only when none are held, so reopening a session does not replace a
            // set already shown.
            if (s.plotMode == true && plotChoices.value.isEmpty()) PlotChoicesLoader(this@ChatViewModel).invoke()
            if (s.sessionMode.equals("group", ignoreCase = true)) {
                // Characters that fail to load are left out, and a name falls back from
                // displayName to name to the id.
                _groupCharacters.value = s.characterIds.orEmpty().mapNotNull { id ->
                    (unified.getCharacter(id) as? Resource.Success)?.data?.let { c ->
                        GroupCharacter(id, c.displayName ?: c.name ?: id, resolveAvatarUrl(c.portrait ?: c.avatar))
                    }
                }
            }
        }
    }

    fun loadMessages() {
        // The state is captured before launching, so a reload that finishes after a switch still
        // writes to the session that asked for it.
        val st = activeState.value
        viewModelScope.launch { reload(st) }
    }

    /** 重读消息；回复仍在流式输出时保留末尾的占位消息，界面上的临时系统消息也留着。 */
    private suspend fun reload(st: ChatSessionState) {
        // If listing fails, the current messages stay as they are.
        val list = (unified.listMessages(st.sessionId) as? Resource.Success)?.data ?: return
        // Transient messages are put after the server list, so they move to the end on each
        // reload; for example, server messages [a, b], a transient t and an active stream give [a,
        // b, t, _streaming_].
        val transient = st.messages.value.filter { it.id?.startsWith(TRANSIENT_PREFIX) == true }
        st.messages.value = list + transient + listOfNotNull(streamingPlaceholder().takeIf { st.streaming })
    }

    private fun streamingPlaceholder() = Message(id = STREAMING_MESSAGE_ID, role = "assistant", timestamp = System.currentTimeMillis())

    // ---- 发送与回复 ----

    /** 发一条消息；[plotChoiceId] 是选中的剧情选项。正在回复时不发。 */
    fun sendMessage(
        text: String,
        plotChoiceId: String? = null,
        imageAttachments: List<Map<String, Any>> = emptyList(),
        reasoningEffort: ReasoningEffort = ServiceContainer.prefs.sessionReasoningEffort(currentSessionId),
    ) {
        // Text-only sends need non-blank text, but image-only sends are allowed.
        if (text.isBlank() && imageAttachments.isEmpty()) return
        val st = activeState.value
        // The check is per session, so another session can send while this one is still replying.
        if (st.sending.value) return
        // The chosen option is kept for finishTurn before the list is cleared; an unknown or null
        // id gives null.
        st.turnChoice = st.plotChoices.value.find { it.id == plotChoiceId }
        st.plotChoices.value = emptyList()
        if (isLocalMode()) {
            startLocalChat(st, text, imageAttachments, reasoningEffort, regenerate = false)
        } else {
            sendRemote(st, text)
        }
    }

    private fun assistantIds(st: ChatSessionState) = st.messages.value.filter { it.role == "assistant" }.mapNotNull { it.id }.toSet()

    /** 本地一轮：收 chatWithPipeline 的事件，结束（正常、出错或停止）后收尾。 */
    private fun startLocalChat(st: ChatSessionState, text: String, attachments: List<Map<String, Any>>, effort: ReasoningEffort, regenerate: Boolean) {
        // sending is raised before the job exists, so a second tap is rejected even before the
        // coroutine starts.
        st.sending.value = true
        // A snapshot of the assistant ids, so finishTurn can tell which reply this turn produced.
        val previousAssistantIds = assistantIds(st)
        lateinit var job: Job
        // Started LAZY so st.chatJob is assigned before any event arrives: stateOf matches events
        // to a session through chatJob, and the { job } accessor needs job set first.
        job = viewModelScope.launch(start = CoroutineStart.LAZY) {
            try {
                StartLocalChatCollection({ j ->
                    val events = local.chatWithPipeline(st.sessionId, text, attachments, effort)
                    if (regenerate) events.collect(RegenerateChatCollector(this@ChatViewModel, j))
                    else events.collect(SendMessageChatCollector(this@ChatViewModel, j))
                }, { job })(this)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that an abort is not reported as a send failure; the
                // finally block still runs.
                throw e
            } catch (e: Exception) {
                notice(R.string.chat_send_failed, e.message ?: e.javaClass.simpleName)
            } finally {
                // NonCancellable lets the wrap-up run even after the job was cancelled, so sending
                // is always cleared and the list reloaded.
                withContext(NonCancellable) { finishTurn(st, text, previousAssistantIds) }
            }
        }
        st.chatJob = job
        job.start()
    }

    /** 一轮结束：重读消息；剧情模式下（实时同步时先把这一轮记进剧情图）生成新的选项。 */
    private suspend fun finishTurn(st: ChatSessionState, userText: String, previousAssistantIds: Set<String>) {
        // streaming is cleared before the reload below, so the reload drops the placeholder.
        st.streaming = false
        st.sending.value = false
        st.chatJob = null
        reload(st)
        scheduleTtsForLatestAssistant(previousAssistantIds)
        // Plot steps apply only when the loaded session is this turn's session; a turn that ends
        // in a background session skips them.
        val s = _session.value?.takeIf { it.id == st.sessionId } ?: return
        if (s.plotMode != true) return
        // The new reply is the last assistant message whose id did not exist before the turn; with
        // none, no plot work is done.
        val reply = st.messages.value.lastOrNull { it.role == "assistant" && it.id !in previousAssistantIds }?.content ?: return
        if (s.plotRealTimeSync == true && isLocalMode()) {
            val choice = st.turnChoice
            withContext(Dispatchers.IO) { local.recordPlotTurn(st.sessionId, userText, reply, choice?.id, choice?.title, choice?.level) }
        }
        st.turnChoice = null
        regeneratePlotChoices(st)
    }

    /** 服务器模式：消息经 HTTP 存到后端，后端经事件通道回复；稍后两次重读兜底。 */
    private fun sendRemote(st: ChatSessionState, text: String) {
        st.sending.value = true
        val previousAssistantIds = assistantIds(st)
        viewModelScope.launch {
            val r = unified.appendMessage(st.sessionId, Message(role = "user", content = text))
            if (r is Resource.Error) notice(R.string.chat_send_failed, r.message)
            reload(st)
            // sending is cleared in finally, so it drops whether launchHttpChatJob returns or
            // throws.
            try {
                launchHttpChatJob(this@ChatViewModel, previousAssistantIds)
            } finally {
                st.sending.value = false
            }
        }
    }

    /** 语音功能开着、会话也开了朗读时，为新出现的助手消息合成语音。 */
    fun scheduleTtsForLatestAssistant(previousAssistantIds: Set<String>) {
        if (!isAutoTtsEnabled(_session.value)) return
        val st = activeState.value
        // Only the newest assistant message that has an id and is new since the snapshot gets
        // voiced.
        st.messages.value.lastOrNull { it.role == "assistant" && it.id != null && it.id !in previousAssistantIds }
            ?.let { synthesizeMessageTts(viewModelScope, st, it, _session.value) }
    }

    /** 合成（或重新合成）一条助手消息的语音。 */
    fun regenerateMessageTts(msg: Message) {
        synthesizeMessageTts(viewModelScope, activeState.value, msg, _session.value)
    }

    /**
     * Local events carry their job, which finds the owning session even after a switch; with no
     * job or no match, the active session is used.
     */
    private fun stateOf(chatJob: Job?): ChatSessionState =
        chatJob?.let { j -> states.values.firstOrNull { it.chatJob === j } } ?: activeState.value

    /** 处理一个回复事件：本地一轮的（带着它的 [chatJob]）或服务器推来的。 */
    suspend fun handleRealtimeEvent(event: RealtimeEvent, chatJob: Job? = null) {
        val st = stateOf(chatJob)
        when (event) {
            is RealtimeEvent.NewMessage -> reload(st)
            RealtimeEvent.StreamStart -> {
                st.streamingContentPreview.value = ""
                st.streamingReasoningPreview.value = ""
                st.streaming = true
                // Any older placeholder is removed first, so the list never holds more than one.
                st.messages.value = st.messages.value.filter { it.id != STREAMING_MESSAGE_ID } + streamingPlaceholder()
            }
            is RealtimeEvent.StreamChunk -> st.streamingContentPreview.value += event.chunk
            is RealtimeEvent.ReasoningChunk -> st.streamingReasoningPreview.value += event.chunk
            is RealtimeEvent.ThinkingCardUpdate -> st.messages.value = withCard(st.messages.value, event.card)
            is RealtimeEvent.StreamEnd -> {
                st.streaming = false
                reload(st)
                // For local turns the job's finishTurn clears sending; here only server replies
                // clear it.
                if (chatJob == null) st.sending.value = false
            }
            is RealtimeEvent.SessionRenamed -> if (event.sessionId == currentSessionId) _session.value = _session.value?.copy(displayName = event.name)
            is RealtimeEvent.Error -> {
                notice(event.message)
                if (chatJob == null) st.sending.value = false
            }
            is RealtimeEvent.Filtered -> notice(R.string.chat_message_filtered)
            is RealtimeEvent.PlotChoices -> {
                st.plotChoices.value = parsePlotChoices(event.choices)
                st.plotChoicesLoading.value = false
            }
            is RealtimeEvent.HookNotificationEvent ->
                if (event.notification.conversationId.isNullOrBlank() || event.notification.conversationId == st.sessionId) {
                    // Notifications for another conversation are ignored, and only the five newest
                    // are kept.
                    st.hookNotifications.value = (st.hookNotifications.value + event.notification).takeLast(5)
                }
            is RealtimeEvent.ExecConfirmationRequired ->
                st.execConfirmation.value = event.request.copy(sessionId = event.request.sessionId.ifBlank { st.sessionId })
            else -> Unit
        }
    }

    /** 进度卡片挂在它所属的用户消息上：已有同 id 的卡片就替换，否则挂到最后一条用户消息。 */
    private fun withCard(list: List<Message>, card: ThinkingCard): List<Message> {
        // Looks first for a message that already holds a card with this id, then for the last
        // message that passes LatestCardIsUser; with neither, the list comes back unchanged.
        val owner = list.indexOfLast { m -> m.thinkingCards.orEmpty().any { it.id == card.id } }
            .takeIf { it >= 0 } ?: list.indexOfLast(LatestCardIsUser).takeIf { it >= 0 } ?: return list
        val m = list[owner]
        val old = m.thinkingCards.orEmpty()
        // For example, cards [a, b] with an update for b give [a, b'] in place, while an unseen
        // card c gives [a, b, c].
        val cards = if (old.any { it.id == card.id }) old.map { if (it.id == card.id) card else it } else old + card
        return list.toMutableList().also { it[owner] = m.copy(thinkingCards = cards) }
    }

    /** 停止生成：本地模式让流水线停下（已生成的部分照样保存）。 */
    fun stop() {
        val st = activeState.value
        if (!st.sending.value) return
        // Local mode asks the pipeline to stop and lets its events end the turn; server mode only
        // clears the flag on this side.
        if (isLocalMode()) local.stopGeneration(st.sessionId) else st.sending.value = false
        notice(R.string.chat_stop_requested)
    }

    /** 中止会话（/stop 命令）：停下并不再等这一轮的事件。 */
    fun abortSession() {
        val st = activeState.value
        if (isLocalMode()) local.stopGeneration(st.sessionId)
        // Cancelling the job stops event collection, and the finally block in startLocalChat still
        // runs finishTurn.
        st.chatJob?.cancel()
        st.sending.value = false
        notice(R.string.chat_stopped_toast)
    }

    /** 重新生成最后一轮回复。 */
    fun regenerate() {
        // Retries from the last user message that has an id.
        val last = activeState.value.messages.value.lastOrNull { it.isUser && it.id != null }
        if (last == null) notice(R.string.chat_no_ai_to_regenerate) else retryMessage(last)
    }

    /**
     * 重试：从 [message]（助手消息则从它前面的用户消息）起删掉之后的全部消息，再把那条用户消息发一次。
     */
    fun retryMessage(message: Message) {
        val st = activeState.value
        if (st.sending.value) return
        val list = st.messages.value.filter { it.id != STREAMING_MESSAGE_ID }
        val at = list.indexOfFirst { it.id == message.id }
        // For an assistant message, the nearest earlier user message is used. For example,
        // retrying a2 in [u1, a1, u2, a2] gives userIndex 2, deletes u2 and a2, and resends u2; a
        // message not in the list gives index -1, and the retry is refused.
        val userIndex = if (message.isUser) at else list.subList(0, at.coerceAtLeast(0)).indexOfLast { it.isUser }
        val user = list.getOrNull(userIndex)
        if (user == null) {
            notice(R.string.chat_no_ai_to_regenerate)
            return
        }
        st.plotChoices.value = emptyList()
        viewModelScope.launch {
            // Deletes the user message and everything after it on the server; transient ids have
            // no stored copy and are skipped.
            list.drop(userIndex).mapNotNull { it.id }.filter { !it.startsWith(TRANSIENT_PREFIX) }.forEach { unified.deleteMessage(st.sessionId, it) }
            reload(st)
            if (isLocalMode()) {
                // The regenerate flag makes startLocalChat collect the events with the regenerate
                // collector.
                startLocalChat(st, user.content.orEmpty(), emptyList(), ServiceContainer.prefs.sessionReasoningEffort(st.sessionId), regenerate = true)
            } else {
                sendRemote(st, user.content.orEmpty())
                // In server mode a delayed reload follows the resend, on top of the reload inside
                // sendRemote.
                RegenerateDelayedReload(this@ChatViewModel).invoke()
            }
        }
    }

    /** 从一条消息分支出新会话（复制到这条为止），成功后交给 [onForked] 打开。 */
    fun forkFromMessage(messageId: String, onForked: (String) -> Unit) {
        viewModelScope.launch {
            when (val r = unified.forkSession(currentSessionId, messageId)) {
                is Resource.Success -> {
                    notice(R.string.chat_forked_toast)
                    onForked(r.data.id)
                }
                is Resource.Error -> notice(R.string.chat_operation_failed, r.message)
                Resource.Loading -> Unit
            }
        }
    }

    /** 分支整个会话，并打开新会话。 */
    fun forkSession() {
        // Forks at the last stored message, skipping the placeholder and transient ones; with no
        // such message an empty id is passed.
        val last = activeState.value.messages.value.lastOrNull { it.id != null && it.id != STREAMING_MESSAGE_ID && !it.id.startsWith(TRANSIENT_PREFIX) }
        // Navigation goes through openSession, whose one-slot buffer lets tryEmit succeed without
        // suspending.
        forkFromMessage(last?.id.orEmpty()) { _openSession.tryEmit(it) }
    }

    // ---- 斜杠命令的界面消息 ----

    /** 在列表里显示一条不保存的系统消息（命令的说明、结果）。 */
    fun appendSystemMessage(text: String) {
        val st = activeState.value
        // The random id under TRANSIENT_PREFIX marks the message as UI-only, so reload keeps it
        // and deleteMessage never calls the server for it.
        val m = Message(id = TRANSIENT_PREFIX + UUID.randomUUID(), role = "system", content = text, timestamp = System.currentTimeMillis(), source = LOCAL_COMMAND_SOURCE)
        // Inserted before the streaming placeholder, so a running reply stays last.
        st.messages.value = st.messages.value.filter { it.id != STREAMING_MESSAGE_ID } + m + listOfNotNull(streamingPlaceholder().takeIf { st.streaming })
    }

    /** 把一条系统消息存进会话（本地命令消息，不发给模型）。 */
    fun persistSystemMessages(text: String) {
        val st = activeState.value
        viewModelScope.launch {
            unified.appendMessage(st.sessionId, Message(role = "system", content = text, source = LOCAL_COMMAND_SOURCE))
            reload(st)
        }
    }

    // ---- 多选、删除 ----

    fun toggleSelection(messageId: String) {
        val ids = _selectedIds.value
        _selectedIds.value = if (messageId in ids) ids - messageId else ids + messageId
        // Any toggle turns selection mode on, even one that deselects the last item; only
        // exitSelectionMode turns it off.
        _selectionMode.value = true
    }

    fun exitSelectionMode() {
        _selectionMode.value = false
        _selectedIds.value = emptySet()
    }

    fun deleteSelectedMessages() {
        val ids = _selectedIds.value.toList()
        val sid = currentSessionId
        viewModelScope.launch { deleteSelectedMessagesJob(ids, this@ChatViewModel, sid) }
    }

    /** 删除一条消息（本地命令消息的删除按钮）。 */
    fun deleteMessage(message: Message) {
        val id = message.id ?: return
        val st = activeState.value
        // Transient messages exist only in the list, so they are removed here without a server
        // call or a notice.
        if (id.startsWith(TRANSIENT_PREFIX)) {
            st.messages.value = st.messages.value.filter { it.id != id }
            return
        }
        viewModelScope.launch {
            unified.deleteMessage(st.sessionId, id)
            notice(R.string.chat_deleted_toast)
            reload(st)
        }
    }

    // ---- 上下文 ----

    /** 压缩上下文：旧消息移入存档，留一条摘要。 */
    fun compressContext() {
        val st = activeState.value
        // Refused while a reply is being sent or a compression is already running.
        if (st.sending.value || _compressing.value) return
        _compressing.value = true
        viewModelScope.launch {
            when (val r = unified.compressContext(st.sessionId)) {
                is Resource.Success -> {
                    // The count comes from the response's "compressed" field, or 0 when the field
                    // is missing.
                    notice(R.string.chat_context_compressed, r.data.asJsonObject.get("compressed")?.asInt ?: 0)
                    reload(st)
                    refreshSession()
                }
                is Resource.Error -> notice(R.string.chat_operation_failed, r.message)
                Resource.Loading -> Unit
            }
            // Reset after any result, which makes the action available again.
            _compressing.value = false
        }
    }

    /** 从存档恢复被压缩的消息，压缩计数归零。 */
    fun restoreArchivedContext() {
        val st = activeState.value
        viewModelScope.launch {
            when (val r = unified.restoreArchivedContext(st.sessionId)) {
                is Resource.Success -> notice(R.string.chat_extracted_from_archive, r.data)
                is Resource.Error -> notice(R.string.chat_operation_failed, r.message)
                Resource.Loading -> Unit
            }
            // Messages and session are reloaded after both success and error.
            reload(st)
            refreshSession()
        }
    }

    /** 存档会话（压缩前的消息）。 */
    suspend fun loadArchive(archiveSessionId: String): Resource<List<Message>> = ArchiveMessagesLoader(this, archiveSessionId)()

    fun clearMessages(sessionId: String) {
        // Uses the named session's state if it was opened, otherwise the active one.
        val st = states[sessionId] ?: activeState.value
        viewModelScope.launch {
            when (val r = unified.clearMessages(sessionId)) {
                is Resource.Success -> notice(R.string.chat_messages_cleared)
                is Resource.Error -> notice(R.string.chat_operation_failed, r.message)
                Resource.Loading -> Unit
            }
            reload(st)
        }
    }

    // ---- Agent：沙箱终端、命令确认、Hook 通知 ----

    /** 在会话的沙箱里运行一条命令；服务器模式结果为 null。 */
    fun runSandboxCommand(command: String, onResult: (LocalSandboxCommandResult?) -> Unit): Job {
        // The session id is captured now, so a switch during the run does not send the command to
        // another session.
        val sid = currentSessionId
        return viewModelScope.launch { executeSandboxCommandJob(onResult, this@ChatViewModel, sid, command) }
    }

    /** 答复命令确认：允许、总是允许或拒绝。 */
    fun resolveExecConfirmation(approved: Boolean, always: Boolean = false) {
        val st = activeState.value
        val req = st.execConfirmation.value ?: return
        // Cleared before resolving, so the dialog closes and a second answer finds nothing to
        // resolve.
        st.execConfirmation.value = null
        // In server mode only the local state and the notice change.
        if (isLocalMode()) local.localExecAuthorizationManager.resolve(req.sessionId, req.requestId, approved, always)
        notice(
            when {
                !approved -> R.string.chat_exec_confirm_rejected
                always -> R.string.chat_exec_confirm_always_approved
                else -> R.string.chat_exec_confirm_approved
            },
        )
    }

    fun dismissHookNotification(notification: HookNotification) {
        val st = activeState.value
        // Removal compares by identity, so an equal but separate notification stays in the list.
        st.hookNotifications.value = st.hookNotifications.value.filter { it !== notification }
    }

    // ---- 剧情模式 ----

    /** 服务器模式：读后端给的当前选项。 */
    fun loadPlotChoices() {
        val st = activeState.value
        viewModelScope.launch {
            (unified.remotePlotChoices(st.sessionId, regenerate = false) as? Resource.Success)?.data?.let { st.plotChoices.value = parsePlotChoices(it) }
        }
    }

    /** 本地模式：读上次生成并存下的选项。 */
    fun loadLocalPlotChoices() {
        val st = activeState.value
        viewModelScope.launch {
            // The read runs on IO, and any parse failure yields no choices instead of an error.
            val json = withContext(Dispatchers.IO) { LocalPlotChoicesJsonReader(this@ChatViewModel).invoke() }
            st.plotChoices.value = runCatching { parsePlotChoices(JsonParser.parseString(json)) }.getOrDefault(emptyList())
        }
    }

    fun regeneratePlotChoices() = regeneratePlotChoices(activeState.value)

    private fun regeneratePlotChoices(st: ChatSessionState) {
        // The loading flag covers the whole collection and is cleared only after the flow
        // completes.
        st.plotChoicesLoading.value = true
        viewModelScope.launch {
            val events = if (isLocalMode()) {
                local.generatePlotChoices(st.sessionId)
            } else {
                // Server mode wraps the single HTTP result as one event, so both modes go through
                // the same collection.
                flow {
                    when (val r = unified.remotePlotChoices(st.sessionId, regenerate = true)) {
                        is Resource.Success -> emit(RealtimeEvent.PlotChoices(r.data))
                        is Resource.Error -> emit(RealtimeEvent.Error(r.message))
                        Resource.Loading -> Unit
                    }
                }
            }
            // Error events are shown as notices as they pass through, and every event then reaches
            // the collector.
            events.onEach { if (it is RealtimeEvent.Error) notice(it.message) }.collect(RegeneratePlotChoicesCollector(this@ChatViewModel))
            st.plotChoicesLoading.value = false
        }
    }

    /** 选项 JSON：数组或 {choices: [...]}；元素是 {id, text 或 title, level} 或字符串。 */
    fun parsePlotChoices(choices: JsonElement): List<PlotChoice> {
        val array = when {
            choices.isJsonArray -> choices.asJsonArray
            choices.isJsonObject -> choices.asJsonObject.get("choices")?.takeIf { it.isJsonArray }?.asJsonArray
            else -> null
        } ?: return emptyList()
        return array.mapIndexedNotNull { i, e ->
            when {
                e.isJsonObject -> {
                    val o = e.asJsonObject
                    fun str(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
                    // Object items need text or title or they are skipped; id defaults to
                    // choice-<index> and level to normal. For example, ["Go left",
                    // {"title":"Wait"}] gives choice-0 "Go left" and choice-1 "Wait".
                    val title = str("text") ?: str("title") ?: return@mapIndexedNotNull null
                    PlotChoice(str("id") ?: "choice-$i", title, str("level") ?: "normal")
                }
                e.isJsonPrimitive -> PlotChoice("choice-$i", e.asString)
                else -> null
            }
        }
    }

    /**
     * The new value is the opposite of the current flag, with null counting as off. After saving,
     * turning it off clears the choices, and turning it on generates choices only when none are
     * held and the chat has messages.
     */
    fun togglePlotMode() = setSessionFlag("plot_mode", _session.value?.plotMode != true) { on ->
        if (!on) activeState.value.plotChoices.value = emptyList()
        else if (plotChoices.value.isEmpty() && messages.value.isNotEmpty()) regeneratePlotChoices()
    }

    fun togglePlotRealTimeSync() = setSessionFlag("plot_realtime_sync", _session.value?.plotRealTimeSync != true) {}

    private fun setSessionFlag(key: String, value: Boolean, after: (Boolean) -> Unit) {
        val sid = currentSessionId
        viewModelScope.launch {
            when (val r = unified.updateSession(sid, mapOf(key to value))) {
                is Resource.Success -> {
                    // The returned session is applied only if the user is still on the session
                    // that was changed.
                    if (sid == currentSessionId) _session.value = r.data
                    after(value)
                }
                is Resource.Error -> notice(R.string.chat_operation_failed, r.message)
                Resource.Loading -> Unit
            }
        }
    }

    override fun onCleared() {
        // Only server mode connects the socket in init, so only server mode disconnects it here.
        if (!isLocalMode()) ServiceContainer.socket.disconnect()
    }

    companion object {
        /** 只在界面上显示、不保存的消息的 id 前缀。 */
        const val TRANSIENT_PREFIX = "_local_"
    }
}
