/*
 * Holds one session's chat state as separate MutableStateFlows that ChatViewModel switches between
 * and writes to directly. The plain vars are not observable: they track the running jobs, whether
 * a reload must keep the streaming placeholder, and the plot choice made for the current turn.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.model.Message
import com.selvoria.app.data.remote.ExecConfirmationRequest
import com.selvoria.app.data.remote.HookNotification
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 一个会话在聊天页的状态。ChatViewModel 为每个打开过的会话留一份，切回时原样显示，
 * 离开时仍在生成的回复也照样收完。
 */
class ChatSessionState(val sessionId: String) {
    val messages = MutableStateFlow<List<Message>>(emptyList())
    val sending = MutableStateFlow(false)
    /**
     * Text gathered from stream chunks, reset to empty at each stream start.
     */
    val streamingContentPreview = MutableStateFlow("")
    val streamingReasoningPreview = MutableStateFlow("")
    val ttsStates = MutableStateFlow<Map<String, MessageTtsUiState>>(emptyMap())
    val plotChoices = MutableStateFlow<List<PlotChoice>>(emptyList())
    val plotChoicesLoading = MutableStateFlow(false)
    val hookNotifications = MutableStateFlow<List<HookNotification>>(emptyList())
    val execConfirmation = MutableStateFlow<ExecConfirmationRequest?>(null)

    /** 正在收的回复流（本地模式）。 */
    var chatJob: Job? = null

    /** 收 Hook 通知与命令确认的任务（本地模式，每个会话一个）。 */
    var hookEventsJob: Job? = null

    /** 回复开始后、结束前：消息列表末尾有一条流式占位消息。 */
    var streaming = false

    /** 这一轮选中的剧情选项（实时同步时记进剧情图）。 */
    var turnChoice: PlotChoice? = null
}
