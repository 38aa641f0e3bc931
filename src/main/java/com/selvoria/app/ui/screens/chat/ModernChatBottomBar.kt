/*
 * Builds the chat composer from live state and view model actions. An instance holds handles and
 * callbacks; each call of its composable invoke reads the current state values, derives the plot
 * flags, and wires the composer's events either straight to view model methods or to action
 * helpers built from the view model. Only jump-to-message adds logic of its own: it maps a message
 * to its list item and scrolls there asynchronously.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps state handles rather than values, so each composition reads the latest messages, sending
 * flag, plot data and session.
 */
internal class ModernChatBottomBar(
    private val sessionId: String,
    private val viewModel: ChatViewModel,
    private val onOpenWorkspace: (String) -> Unit,
    private val onJumpToLatest: () -> Unit,
    private val messagesState: State<List<Message>>,
    private val composerScope: CoroutineScope,
    private val listState: LazyListState,
    private val sendingState: State<Boolean>,
    private val plotChoicesState: State<List<PlotChoice>>,
    private val plotChoicesLoadingState: State<Boolean>,
    private val sessionState: State<Session?>
) {
    /**
     * Reading each State's value here subscribes this composition to it, so a change in messages,
     * the sending flag, plot data or the session recomposes the composer with fresh arguments.
     */
    @Composable
    operator fun invoke() {
        // A null session counts as plot mode off and real-time sync off.
        ModernChatComposer(
            modifier = Modifier.fillMaxWidth(),
            sessionId = sessionId,
            messages = messagesState.value,
            sending = sendingState.value,
            plotChoices = plotChoicesState.value,
            plotChoicesLoading = plotChoicesLoadingState.value,
            plotMode = sessionState.value?.plotMode == true,
            plotRealTimeSync = sessionState.value?.plotRealTimeSync == true,
            // The second argument is the picked plot choice's id, not a session id.
            onSend = { text, plotChoiceId, attachments, reasoningEffort ->
                viewModel.sendMessage(text, plotChoiceId, attachments, reasoningEffort)
            },
            onStop = stopChatAction(viewModel),
            onCompress = compressContextAction(viewModel),
            onRegeneratePlotChoices = regeneratePlotChoicesAction(viewModel),
            onTogglePlotMode = togglePlotModeAction(viewModel),
            onTogglePlotRealTimeSync = togglePlotRealTimeSyncAction(viewModel),
            onAppendSystemMessage = viewModel::appendSystemMessage,
            onPersistSystemMessage = viewModel::persistSystemMessages,
            onClear = { viewModel.clearMessages(sessionId) },
            onAbortSession = viewModel::abortSession,
            onOpenWorkspace = { onOpenWorkspace(sessionId) },
            onJumpToLatest = onJumpToLatest,
            onForkSession = viewModel::forkSession,
            onRetryMessage = viewModel::retryMessage,
            onJumpToMessage = { message ->
                val index = messagesState.value.indexOfFirst { it.id == message.id }
                if (index >= 0) {
                    // Item 0 of the list is the background card, so message i is item i + 1.
                    // The index is looked up in the list current at tap time; a message no longer
                    // present (index -1) does not scroll. Scrolling suspends, so it runs in the
                    // composer's scope.
                    composerScope.launch {
                        // For example, a tapped message at index 3 scrolls to item 4; the call
                        // suspends until the animation ends, and a newer scroll on the same list
                        // state interrupts it.
                        listState.animateScrollToItem(index + 1)
                    }
                }
            }
        )
    }
}
