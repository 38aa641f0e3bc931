/*
 * Puts a new composer under the classic chat screen. ModernChatScreen passes ChatScreen the shared
 * view model and list state, plus a custom bottom bar fed from the view model's message, sending,
 * plot-choice and session flows. ModernChatComposer keeps the per-session input state: the draft,
 * pending image attachments and reasoning effort. It handles its own slash commands locally before
 * anything is sent. Shared boolean flags drive the collapsible ModernChatActionPanel and the
 * search, favorites, my-messages and clear dialogs; opening any of those dialogs collapses the
 * panel. Token usage is fetched again whenever the session, the message count or the sending flag
 * changes.
 */
package com.selvoria.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.KeyboardDoubleArrowDown
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.data.local.LocalParsedCommand
import com.selvoria.app.data.local.LocalSlashCommands
import com.selvoria.app.data.local.estimateTokenCount
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.ReasoningEffort
import com.selvoria.app.ui.components.GlassCard
import kotlinx.coroutines.launch

/**
 * 聊天页（导航 chat/{sessionId}）：经典 [ChatScreen] 的顶栏、消息列表与对话框，底部换成 [ModernChatComposer]。
 * [onOpenCharacterMemory] 打开剧情图；[onOpenContext] 供路由重新打开本会话。
 */
@Composable
fun ModernChatScreen(
    sessionId: String,
    onBack: () -> Unit,
    onSessionClick: (String) -> Unit,
    onOpenSessionDetail: (String) -> Unit,
    onOpenWorkspace: (String) -> Unit,
    onOpenCharacterMemory: (String) -> Unit,
    onOpenContext: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so ChatScreen
    // and the bottom bar share one object. The collected flows below are handed on as State
    // objects, so the bar reads their current values when it composes.
    val viewModel: ChatViewModel = viewModel()
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val messages = viewModel.messages.collectAsState()
    val sending = viewModel.sending.collectAsState()
    val plotChoices = viewModel.plotChoices.collectAsState()
    val plotChoicesLoading = viewModel.plotChoicesLoading.collectAsState()
    val session = viewModel.session.collectAsState()
    // The bar's jump action launches scrollToLastMessage in this screen's scope on the same
    // listState that ChatScreen displays, so both act on one list.
    ChatScreen(
        sessionId = sessionId,
        onBack = onBack,
        onOpenSessionDetail = onOpenSessionDetail,
        onOpenStoryGraph = onOpenCharacterMemory,
        onOpenChat = onSessionClick,
        onOpenWorkspace = onOpenWorkspace,
        viewModel = viewModel,
        listState = listState,
        customBottomBar = {
            ModernChatBottomBar(
                sessionId, viewModel, onOpenWorkspace, { scope.launch { scrollToLastMessage(listState, messages) } },
                messages, scope, listState, sending, plotChoices, plotChoicesLoading, session,
            )()
        },
    )
}

/** 输入区自己处理的命令；其余以 / 开头的交给发送（本地模式在本机执行）。 */
private const val COMPOSER_HELP = "输入区命令：\n/help — 列出命令\n/clear — 清空消息\n/stop — 中止回复\n/fork — 分支会话\n/retry — 重试最后一条消息\n/note 文本 — 记一条备注"

/**
 * 新式输入区：剧情选项、可展开的操作面板（上下文用量、推理强度、剧情模式与各操作）与输入行。
 * 附件（[pendingImageAttachments]、文件选取）与语音（录音权限）的结果由附件、语音部分接手。
 */
@Composable
fun ModernChatComposer(
    modifier: Modifier,
    sessionId: String,
    messages: List<Message>,
    sending: Boolean,
    plotChoices: List<PlotChoice>,
    plotChoicesLoading: Boolean,
    plotMode: Boolean,
    plotRealTimeSync: Boolean,
    onSend: (String, String?, List<Map<String, Any>>, ReasoningEffort) -> Unit,
    onAppendSystemMessage: (String) -> Unit,
    onPersistSystemMessage: (String) -> Unit,
    onClear: () -> Unit,
    onAbortSession: () -> Unit,
    onOpenWorkspace: () -> Unit,
    onJumpToLatest: () -> Unit,
    onForkSession: () -> Unit,
    onRetryMessage: (Message) -> Unit,
    onJumpToMessage: (Message) -> Unit,
    onStop: () -> Unit = onAbortSession,
    onCompress: () -> Unit = {},
    onRegeneratePlotChoices: () -> Unit = {},
    onTogglePlotMode: () -> Unit = {},
    onTogglePlotRealTimeSync: () -> Unit = {},
) {
    val keyboard = LocalSoftwareKeyboardController.current
    // These three states are keyed on sessionId. Switching sessions reloads that session's saved
    // draft and reasoning effort, and starts with no pending images, instead of carrying the
    // previous session's values across.
    val inputState = remember(sessionId) { mutableStateOf(ServiceContainer.prefs.chatInputDraft(sessionId)) }
    val pendingImageAttachments = remember(sessionId) { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    val reasoningEffort = remember(sessionId) { mutableStateOf(ServiceContainer.prefs.sessionReasoningEffort(sessionId)) }
    // This state is not keyed on the session. The panel starts open only when the saved input
    // layout mode is EXPANDED, and its open or closed state survives a session switch.
    val panelExpanded = remember { mutableStateOf(ServiceContainer.prefs.chatInputLayoutMode == ChatInputLayoutMode.EXPANDED) }
    val inputExpanded = remember { mutableStateOf(false) }
    // Set when a plot choice's title is copied into the input, and cleared when the choices are
    // refreshed.
    val pendingPlotChoiceId = remember { mutableStateOf<String?>(null) }
    // Both values are filled by the effect keyed on sessionId, messages.size and sending. A null
    // maxTokens means the context length is unknown, and the panel shows it as 0.
    val usedTokens = remember { mutableStateOf(0L) }
    val maxTokens = remember { mutableStateOf<Int?>(null) }
    val fileBusy = remember { mutableStateOf(false) }
    // Read when the picker returns, not when it is launched. "send" attaches the file to the next
    // message and "upload" only stores it in the workspace.
    val filePickMode = remember { mutableStateOf("send") }
    val showSearch = remember { mutableStateOf(false) }
    val showFavorites = remember { mutableStateOf(false) }
    val showMyMessages = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }

    // 文件选取（filePickMode：send 随消息发出，upload 只存进工作区）与录音权限：结果由附件、语音部分接手。
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // GetContent gives a null uri when the user backs out of the picker, and then nothing changes.
    // Otherwise fileBusy turns true before the coroutine starts, which disables the panel's
    // send-file and upload-only buttons while the file is handled.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            fileBusy.value = true
            scope.launch { uploadPickedFile(context, uri, filePickMode.value, sessionId, inputState, pendingImageAttachments, fileBusy) }
        }
    }
    // 录音与转写的提示显示在输入区上方。
    val voiceSnackbar = remember { SnackbarHostState() }
    val requestMicPermission = rememberVoiceInput(inputState, voiceSnackbar)

    // The effect restarts on every change of the text, so each edit rewrites the session's saved
    // draft, including an empty one after sending.
    LaunchedEffect(inputState.value) { saveChatDraft(sessionId, inputState.value) }
    // A dialog opened from the panel closes the panel, so the list behind it has room again.
    LaunchedEffect(showSearch.value, showFavorites.value, showMyMessages.value, showClearConfirm.value) {
        // This effect only ever closes the panel; dismissing a dialog does not reopen it.
        if (showSearch.value || showFavorites.value || showMyMessages.value || showClearConfirm.value) panelExpanded.value = false
    }
    // Keyed so the usage bar refreshes when a reply starts or ends, or when a message is added or
    // removed. The two fetches run in order, and a key change cancels a fetch that is still
    // running.
    LaunchedEffect(sessionId, messages.size, sending) {
        usedTokens.value = fetchSessionTokenUsage(sessionId)
        maxTokens.value = fetchActiveContextLength()
    }

    // 输入区命令在本地处理，其余照常发送。
    val send: (String, String?, List<Map<String, Any>>, ReasoningEffort) -> Unit = { text, choiceId, attachments, effort ->
        val command = LocalParsedCommand.parse(text)
        when (command?.name) {
            "help" -> onAppendSystemMessage(COMPOSER_HELP + if (ServiceContainer.prefs.isLocalMode) "\n\n" + LocalSlashCommands.helpText() else "")
            "clear" -> onClear()
            "stop" -> onAbortSession()
            "fork" -> onForkSession()
            "retry" -> messages.lastOrNull { it.isUser }?.let(onRetryMessage) ?: onAppendSystemMessage("没有可重试的消息")
            "note" -> if (command.argText.isNotBlank()) onPersistSystemMessage(command.argText)
            else -> onSend(text, choiceId, attachments, effort)
        }
    }

    // Read once per composition; the character count and token estimate below are computed from
    // this snapshot.
    val input = inputState.value
    Column(modifier) {
        // Placed first in the column, so voice prompts appear above the plot choices and the input
        // row.
        SnackbarHost(voiceSnackbar)
        // Picking a choice copies its title into the input and remembers its id. Refreshing drops
        // the id before asking for new choices, so the remembered id never outlives the choices it
        // came from.
        PlotChoicesBar(
            plotChoices, plotChoicesLoading, pendingPlotChoiceId.value,
            onSelect = { c ->
                inputState.value = c.title
                pendingPlotChoiceId.value = c.id
            },
            onRefresh = {
                pendingPlotChoiceId.value = null
                onRegeneratePlotChoices()
            },
        )
        // The message count leaves out thinking cards, and jumping to the latest message from the
        // panel collapses the panel first. The dialog flags, file state and token values are
        // passed as MutableState, so the panel content reads and sets them directly.
        AnimatedVisibility(panelExpanded.value) {
            ModernChatActionPanelContent(
                messages.count { !it.isThinkingCard() }, input.length, estimateTokenCount(input), sending, plotMode, plotRealTimeSync,
                reasoningEffort, sessionId, onCompress, pickFile, onOpenWorkspace, { panelExpanded.value = false; onJumpToLatest() }, onTogglePlotMode, onTogglePlotRealTimeSync,
                usedTokens, maxTokens, fileBusy, filePickMode, showSearch, showFavorites, showMyMessages, showClearConfirm,
            )(this)
        }
        AnimatedVisibility(true) {
            // send is the command-handling lambda. Text that does not parse as a command, or names
            // a command other than the six handled ones, goes to onSend with its choice id,
            // attachments and effort. /retry resends the last user message, or appends a notice
            // when there is none. /note with blank text does nothing and sends nothing. In local
            // mode /help also appends the local slash command list.
            ModernChatComposerAnimatedContent(
                sessionId, pendingImageAttachments, plotChoices, plotChoicesLoading, inputState, input.length, estimateTokenCount(input),
                { panelExpanded.value = !panelExpanded.value }, sending, onStop, keyboard, send, reasoningEffort, requestMicPermission,
                panelExpanded, { panelExpanded.value = false }, pendingPlotChoiceId, inputExpanded,
            )
        }
    }

    // Each dialog is composed after the column only while its flag is true. The search and
    // my-messages dialogs clear their own flag on dismiss and jump through onJumpToMessage.
    if (showSearch.value) ModernSearchDialog(messages, onDismiss = { showSearch.value = false }, onJump = onJumpToMessage)
    if (showFavorites.value) ModernFavoritesDialog(sessionId, showFavorites)
    // Only user messages are passed, so the dialog's list and its empty state cover just what the
    // user wrote.
    if (showMyMessages.value) ModernMyMessagesDialog(messages.filter { it.isUser }, onDismiss = { showMyMessages.value = false }, onJump = onJumpToMessage)
    if (showClearConfirm.value) ClearMessagesDialog(onConfirm = onClear, onDismiss = { showClearConfirm.value = false })
}

/**
 * 输入区的操作面板：上下文用量（已用 / 上限）与消息数，推理强度，剧情模式与实时同步，各操作按钮。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ModernChatActionPanel(
    messageCount: Int,
    charCount: Int,
    tokenEstimate: Int,
    usedTokens: Long,
    maxTokens: Int?,
    isSending: Boolean,
    fileBusy: Boolean,
    plotMode: Boolean,
    plotRealTimeSync: Boolean,
    reasoningEffort: ReasoningEffort,
    onReasoningEffortChange: (ReasoningEffort) -> Unit,
    onCompress: () -> Unit,
    onAttachment: () -> Unit,
    onOpenWorkspace: () -> Unit,
    onSearch: () -> Unit,
    onOpenFavorites: () -> Unit,
    onJumpToLatest: () -> Unit,
    onOpenMyMessages: () -> Unit,
    onUpload: () -> Unit,
    onTogglePlotMode: () -> Unit,
    onTogglePlotRealTimeSync: () -> Unit,
    onClear: () -> Unit,
) {
    // The panel holds no state of its own: every value and action comes from the caller.
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = MaterialTheme.shapes.large,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // A missing context length becomes 0, which also switches the progress bar below to
            // empty.
            val max = maxTokens ?: 0
            Text(
                stringResource(R.string.chat_used_tokens, usedTokens, max) + " · " + stringResource(R.string.chat_message_count, messageCount),
                style = MaterialTheme.typography.labelMedium,
            )
            // Progress is used divided by max, clamped to 0..1. For example, 3000 of 8000 gives
            // 0.375, 9000 of 8000 gives 1, and a max of 0 gives 0 instead of dividing by zero.
            LinearProgressIndicator(progress = { if (max > 0) (usedTokens.toFloat() / max).coerceIn(0f, 1f) else 0f }, modifier = Modifier.fillMaxWidth())
            // Draft statistics appear only while the input holds at least one character.
            if (charCount > 0) Text(stringResource(R.string.chat_draft_stats, charCount, tokenEstimate), style = MaterialTheme.typography.labelSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // There is one chip per ReasoningEffort entry, labelled with its wire value. A tap
                // only calls back, so the highlighted chip follows whatever value the caller
                // passes in next.
                ReasoningEffort.entries.forEach { e ->
                    FilterChip(selected = e == reasoningEffort, onClick = { onReasoningEffortChange(e) }, label = { Text(e.wireValue) })
                }
            }
            SwitchRow(stringResource(R.string.chat_plot_mode), stringResource(R.string.chat_plot_mode_subtitle), plotMode, true, onTogglePlotMode)
            // Real-time sync can be toggled only while plot mode is on; while disabled, its switch
            // still shows the stored value.
            SwitchRow(stringResource(R.string.chat_plot_realtime_sync), stringResource(R.string.chat_plot_realtime_sync_subtitle), plotRealTimeSync, plotMode, onTogglePlotRealTimeSync)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Compress and clear are disabled while a reply is being sent, and send-file and
                // upload-only are disabled while a picked file is being handled. The remaining
                // actions pass no enabled flag.
                PanelAction(Icons.Outlined.Compress, stringResource(R.string.chat_compress_context), !isSending, onCompress)
                PanelAction(Icons.Outlined.CleaningServices, stringResource(R.string.chat_clear_messages), !isSending, onClear)
                PanelAction(Icons.Outlined.AttachFile, stringResource(R.string.chat_send_file), !fileBusy, onAttachment)
                PanelAction(Icons.Outlined.CloudUpload, stringResource(R.string.chat_upload_only), !fileBusy, onUpload)
                PanelAction(Icons.Outlined.FolderOpen, stringResource(R.string.chat_view_workspace), onClick = onOpenWorkspace)
                PanelAction(Icons.Outlined.Search, stringResource(R.string.chat_search_conversation), onClick = onSearch)
                PanelAction(Icons.Outlined.BookmarkBorder, stringResource(R.string.chat_favorites), onClick = onOpenFavorites)
                PanelAction(Icons.Outlined.Person, stringResource(R.string.chat_my_messages), onClick = onOpenMyMessages)
                PanelAction(Icons.Outlined.KeyboardDoubleArrowDown, stringResource(R.string.chat_jump_to_latest), onClick = onJumpToLatest)
            }
        }
    }
}

@Composable
private fun SwitchRow(title: String, subtitle: String, checked: Boolean, enabled: Boolean, onToggle: () -> Unit) {
    // Both the row and the switch call onToggle, and the switch ignores its new value. The checked
    // state therefore changes only when the caller passes a flipped checked. When enabled is
    // false, neither one responds.
    Row(Modifier.clickable(enabled = enabled, onClick = onToggle), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Switch(checked = checked, onCheckedChange = { onToggle() }, enabled = enabled)
    }
}

/** “我的消息”一行：前两行文字与时刻。 */
@Composable
fun ModernMessageListContent(time: String?, message: Message) {
    // The content is cut to two lines with an ellipsis, and the time line is left out when time is
    // null.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(message.displayContent, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
        time?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** 在会话消息里查找；点结果跳到那条消息并关闭。 */
@Composable
internal fun ModernSearchDialog(messages: List<Message>, onDismiss: () -> Unit, onJump: (Message) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Results are recomputed only when the query or the message list changes. The query is
    // trimmed, and an empty one yields no results rather than every message. A message matches
    // when its displayed content contains the query, ignoring case; the in-progress streaming
    // message never matches.
    val results = remember(query, messages) {
        val q = query.trim()
        if (q.isEmpty()) emptyList() else messages.filter { it.id != STREAMING_MESSAGE_ID && it.displayContent.contains(q, ignoreCase = true) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = ModernChatScreenSlots.searchIcon,
        title = ModernChatScreenSlots.searchTitle,
        text = {
            Column {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.chat_search_keyword_hint)) }, singleLine = true)
                // The no-match note shows only for a non-blank query, so an empty field shows
                // neither results nor the note.
                if (query.isNotBlank() && results.isEmpty()) Text(stringResource(R.string.chat_no_match), Modifier.padding(top = 8.dp))
                LazyColumn(Modifier.heightIn(max = 420.dp).padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Rows are keyed by message id, falling back to the message's hashCode when
                    // the id is null.
                    items(
                        count = results.size,
                        key = ModernSearchItemsKey({ it.id ?: it.hashCode() }, results),
                        contentType = ModernSearchItemsContentType(ModernSearchItemsNullKey, results),
                    ) { i ->
                        val m = results[i]
                        // Newlines become spaces and the preview keeps the first 120 characters,
                        // so "a\nb" previews as "a b".
                        val preview = m.displayContent.replace("\n", " ").take(120)
                        GlassCard(Modifier.fillMaxWidth().clickable(onClick = ModernSearchResultAction(onJump, m, onDismiss)), cornerRadius = 12, padding = 12) {
                            ModernSearchResultContent(m.role.orEmpty(), m, preview)(this)
                        }
                    }
                    item(content = ModernChatScreenSlots.listEndSpacer)
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ModernChatScreenSlots.closeText) },
    )
}

/** 收藏集：列表、点开看消息、删除。 */
@Composable
internal fun ModernFavoritesDialog(sessionId: String, show: MutableState<Boolean>) {
    val loading = remember { mutableStateOf(false) }
    val favorites = remember { mutableStateOf(listOf<JsonObject>()) }
    val selected = remember { mutableStateOf<JsonObject?>(null) }
    val deletingCollection = remember { mutableStateOf<JsonObject?>(null) }
    // Incrementing reloads restarts the loading effect below. DeleteFavoriteConfirm receives a
    // callback that increments it.
    var reloads by remember { mutableIntStateOf(0) }
    // Runs on first composition and again on every reloads change. loadFavorites is given the
    // loading flag, the list state and the show flag.
    LaunchedEffect(reloads) { loadFavorites(sessionId, show, loading, favorites) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        icon = ModernChatScreenSlots.favoritesIcon,
        title = ModernChatScreenSlots.favoritesTitle,
        text = {
            val open = selected.value
            if (open != null) {
                // Entries of the collection's messages array that are not objects are skipped, and
                // a missing array gives an empty list.
                val items = open.getAsJsonArray("messages")?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.orEmpty()
                Column {
                    // Clearing selected returns the dialog to the list of collections.
                    TextButton(onClick = { selected.value = null }) { Text(stringResource(R.string.chat_back_to_favorites)) }
                    LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(items.size) { i ->
                            val o = items[i]
                            GlassCard(Modifier.fillMaxWidth(), cornerRadius = 12, padding = 10) {
                                // A missing role or content field falls back to an empty string;
                                // blank content is then shown by ModernFavoriteMessageContent.
                                Text(roleLabel(o.get("role")?.asString.orEmpty()), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                                ModernFavoriteMessageContent(o.get("content")?.asString.orEmpty())()
                            }
                        }
                    }
                }
            } else if (!loading.value && favorites.value.isEmpty()) {
                // The empty text appears only after loading has finished. While loading with no
                // data yet, the list branch renders an empty list.
                Text(stringResource(R.string.chat_no_favorites_content))
            } else {
                val list = favorites.value
                LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Collections are keyed by their id string, or by hashCode when the id field
                    // is absent.
                    items(
                        count = list.size,
                        key = ModernFavoritesDialogItemKey({ (it as JsonObject).get("id")?.asString ?: it.hashCode() }, list),
                        contentType = ModernFavoritesDialogItemContentType(ModernFavoritesDialogNoContentType, list),
                    ) { i ->
                        val col = list[i]
                        // A missing or blank title shows the localized unnamed label, and a
                        // collection without a messages array counts as 0 messages.
                        val title = col.get("title")?.asString?.takeIf { it.isNotBlank() } ?: stringResource(R.string.chat_unnamed_favorite)
                        val count = col.getAsJsonArray("messages")?.size() ?: 0
                        // Tapping the row opens that collection through the selected state.
                        Row(Modifier.fillMaxWidth().clickable(onClick = ModernFavoritesDialogSelectAction(col, selected)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(title, style = MaterialTheme.typography.bodyMedium)
                                Text(stringResource(R.string.chat_favorite_messages_count, count), style = MaterialTheme.typography.labelSmall)
                            }
                            // The delete icon only marks the collection in deletingCollection;
                            // confirming the deletion is left to DeleteFavoriteConfirm.
                            IconButton(onClick = ModernFavoritesDialogDeleteAction(col, deletingCollection), content = ModernChatScreenSlots.deleteCollectionIcon)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }, content = ModernChatScreenSlots.closeText) },
    )
    // DeleteFavoriteConfirm is composed after the AlertDialog and receives the collection marked
    // for deletion and the selected state; its callback increments reloads.
    DeleteFavoriteConfirm(sessionId, deletingCollection, selected) { reloads++ }
}

/** 我发过的消息，点一条跳过去。 */
@Composable
internal fun ModernMyMessagesDialog(mine: List<Message>, onDismiss: () -> Unit, onJump: (Message) -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = ModernChatScreenSlots.myMessagesIcon,
        title = ModernChatScreenSlots.myMessagesTitle,
        text = {
            if (mine.isEmpty()) {
                Text(stringResource(R.string.chat_no_user_messages))
            } else {
                LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Rows are keyed by message id, or by hashCode when the id is null. A tap
                    // closes the dialog first and then jumps to the message.
                    items(mine.size, key = ItemKeyAt({ (it as Message).id ?: it.hashCode() }, mine), contentType = ItemContentTypeAt(DefaultContentType, mine)) { i ->
                        ModernMessageListItem(mine, { m -> onDismiss(); onJump(m) })(this, i)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = ModernChatScreenSlots.closeText) },
    )
}
