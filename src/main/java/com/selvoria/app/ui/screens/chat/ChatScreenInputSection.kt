/*
 * Builds the chat screen's bottom input area as a composable function object. Each composition
 * reads the screen's state holders through small getter helpers and feeds them into ChatInputBar.
 * The bar's callbacks write back through matching setters, open dialogs by raising boolean flags,
 * launch the file picker or the microphone permission request, and forward work to ChatViewModel.
 * Input text, a pending plot choice id and pending image attachments build up across callbacks,
 * and a send takes all three together and clears them. In selection mode nothing is drawn, and a
 * supplied customBottomBar replaces the default bar entirely.
 */
package com.selvoria.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.data.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own: every MutableState passed in belongs to the caller, so writes made
 * here are seen by anything else that reads those holders.
 */
internal class ChatScreenInputSection(
    private val customBottomBar: (@Composable () -> Unit)?,
    private val inputState: MutableState<String>,
    private val viewModel: ChatViewModel,
    private val messagesState: State<List<Message>>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val keyboard: SoftwareKeyboardController?,
    private val pickFile: ManagedActivityResultLauncher<String, Uri?>,
    private val onOpenWorkspace: (String) -> Unit,
    private val sessionId: String,
    private val requestMicPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val selectionModeState: State<Boolean>,
    private val sendingState: State<Boolean>,
    private val plotChoicesState: State<List<PlotChoice>>,
    private val plotChoicesLoadingState: State<Boolean>,
    private val pendingPlotChoiceIdState: MutableState<String?>,
    private val chatInputLayoutState: MutableState<ChatInputLayoutMode>,
    private val showMyMessagesState: MutableState<Boolean>,
    private val pendingImageAttachmentsState: MutableState<List<Map<String, Any>>>,
    private val showClearConfirmState: MutableState<Boolean>,
    private val filePickModeState: MutableState<String>,
    private val showFavoritesDialogState: MutableState<Boolean>,
    private val showSearchDialogState: MutableState<Boolean>,
    private val fileBusyState: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                                // While messages are being selected the input area is left out, so
                                // no send, upload or dialog callback can fire.
                                if (!isSelectionMode(selectionModeState)) {
                                    // A custom bar takes over the whole slot, and none of the
                                    // state wiring below is used then.
                                    if (customBottomBar != null) {
                                        customBottomBar.invoke()
                                    } else {
                                    // Selecting a plot choice puts its title in the input and
                                    // records its id, so the next send carries plotChoiceId.
                                    // Refreshing drops that id before regenerating, so a stale
                                    // choice is not sent. A layout change is written to both the
                                    // local state and ServiceContainer.prefs. Both file actions
                                    // launch the picker for any MIME type and differ only in the
                                    // mode string, "send" or "upload", which is set first. onSend
                                    // copies the input, choice id and attachments before clearing
                                    // them, because clearing first would send empty values. The
                                    // text is passed on without an emptiness check.
                                    ChatInputBar(
                                        input = getInput(inputState),
                                        onInputChange = { setInput(inputState, it) },
                                        isSending = isSending(sendingState),
                                        messageCount = getMessages(messagesState).size,
                                        plotChoices = getPlotChoices(plotChoicesState),
                                        plotChoicesLoading = isPlotChoicesLoading(plotChoicesLoadingState),
                                        pendingPlotChoiceId = getPendingPlotChoiceId(pendingPlotChoiceIdState),
                                        chatInputLayoutMode = getChatInputLayout(chatInputLayoutState),
                                        onChatInputLayoutChange = { next ->
                                            setChatInputLayout(chatInputLayoutState, next)
                                            ServiceContainer.prefs.chatInputLayoutMode = next
                                        },
                                        onSelectPlotChoice = { choice ->
                                            setInput(inputState, choice.title)
                                            setPendingPlotChoiceId(pendingPlotChoiceIdState, choice.id)
                                        },
                                        onRefreshPlotChoices = {
                                            setPendingPlotChoiceId(pendingPlotChoiceIdState, null)
                                            viewModel.regeneratePlotChoices()
                                        },
                                        onJumpToLatest = {
                                            if (getMessages(messagesState).isNotEmpty()) {
                                                // Item 0 is the background card, so the last message is item size.
                                                // The scroll is a suspend call, so it runs in scope.
                                                scope.launch {
                                                    // The size is read again when the coroutine runs, so
                                                    // with three messages the target index is 3. The
                                                    // empty check above means a list holding only the
                                                    // background card is not scrolled.
                                                    listState.animateScrollToItem(getMessages(messagesState).size)
                                                }
                                            }
                                        },
                                        onMyMessagesClick = { setShowMyMessages(showMyMessagesState, true) },
                                        onSend = {
                                            val msg = getInput(inputState)
                                            val choiceId = getPendingPlotChoiceId(pendingPlotChoiceIdState)
                                            val attachments = getPendingImageAttachments(pendingImageAttachmentsState)
                                            setInput(inputState, "")
                                            setPendingPlotChoiceId(pendingPlotChoiceIdState, null)
                                            setPendingImageAttachments(pendingImageAttachmentsState, emptyList())
                                            keyboard?.hide()
                                            viewModel.sendMessage(msg, plotChoiceId = choiceId, imageAttachments = attachments)
                                        },
                                        onStop = { viewModel.stop() },
                                        onClearContext = { setShowClearConfirm(showClearConfirmState, true) },
                                        onCompressContext = { viewModel.compressContext() },
                                        onUploadFile = {
                                            setFilePickMode(filePickModeState, "send")
                                            pickFile.launch("*/*")
                                        },
                                        onAttachToContext = {
                                            setFilePickMode(filePickModeState, "upload")
                                            pickFile.launch("*/*")
                                        },
                                        onOpenWorkspace = { onOpenWorkspace(sessionId) },
                                        onVoiceInput = {
                                            startVoiceInput(requestMicPermission)
                                        },
                                        onFavorites = { setShowFavoritesDialog(showFavoritesDialogState, true) },
                                        onSearch = { setShowSearchDialog(showSearchDialogState, true) },
                                        isFileBusy = isFileBusy(fileBusyState),
                                    )
                                }
                            }
    }
}
