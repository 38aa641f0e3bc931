/*
 * Builds the chat screen from ChatViewModel's state flows and a set of remembered local flags,
 * handing those State holders to the top bar, input section, list items and dialogs, which read
 * and flip them. Data flows from the view model's StateFlows into the list. User actions go back
 * either as view-model calls or by setting a flag that makes a dialog appear at the bottom of this
 * function. Loading, scrolling, draft saving, notices and navigation requests run as effects keyed
 * on the session, the view model, the message count or the input.
 */
package com.selvoria.app.ui.screens.chat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import coil.compose.AsyncImage
import com.google.gson.JsonObject
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.model.ThinkingStep
import com.selvoria.app.ui.theme.LocalChatBackground
import java.io.File
import kotlinx.coroutines.launch

/**
 * 聊天页：顶栏（选择模式时换成选择栏）、消息列表（顶部是场景卡片）、输入栏与各对话框。[customBottomBar]
 * 给出时代替经典输入栏（[ModernChatScreen] 用它放新式输入区）。列表的第 0 项是场景卡片，消息 i 在第 i+1 项。
 */
@Composable
fun ChatScreen(
    sessionId: String,
    onBack: () -> Unit,
    onOpenSessionDetail: (String) -> Unit,
    onOpenStoryGraph: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onOpenWorkspace: (String) -> Unit,
    viewModel: ChatViewModel = viewModel(),
    listState: LazyListState = rememberLazyListState(),
    customBottomBar: (@Composable () -> Unit)? = null,
) {
    val context = LocalContext.current
    // This scope belongs to the screen, not to any dialog, so work launched from a dialog keeps
    // running after the dialog closes.
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val snackbarHostState = remember { SnackbarHostState() }

    val session = viewModel.session.collectAsState()
    val messages = viewModel.messages.collectAsState()
    val sending = viewModel.sending.collectAsState()
    val selectionMode = viewModel.selectionMode.collectAsState()
    val selectedIds = viewModel.selectedIds.collectAsState()
    val groupCharacters = viewModel.groupCharacters.collectAsState()
    val ttsStates = viewModel.ttsStates.collectAsState()
    val plotChoices = viewModel.plotChoices.collectAsState()
    val plotChoicesLoading = viewModel.plotChoicesLoading.collectAsState()

    // Passed to loadChatSession and scrollToLatestMessage; while it is still true, a resume does
    // not trigger a reload.
    val isInitialLoad = remember { mutableStateOf(true) }
    // Keyed on sessionId, so switching sessions starts from that session's saved draft instead of
    // keeping the previous text.
    val input = remember(sessionId) { mutableStateOf(ServiceContainer.prefs.chatInputDraft(sessionId)) }
    val pendingPlotChoiceId = remember { mutableStateOf<String?>(null) }
    val chatInputLayout = remember { mutableStateOf(ServiceContainer.prefs.chatInputLayoutMode) }
    val pendingImageAttachments = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    // Read only when the picker result arrives, so whatever mode was set just before launching the
    // picker decides what uploadPickedFile does with the file.
    val filePickMode = remember { mutableStateOf("send") }
    val fileBusy = remember { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    val messageActionTarget = remember { mutableStateOf<Message?>(null) }
    val deletingMessage = remember { mutableStateOf<Message?>(null) }
    val stepDetailTarget = remember { mutableStateOf<ThinkingStep?>(null) }
    // Holds entries only for cards the user has toggled; resolveProgressCardExpanded falls back to
    // the agent default for every other card.
    val progressCardExpansionOverrides = remember { mutableStateMapOf<String, Boolean>() }
    val favTitleInput = remember { mutableStateOf("") }
    // Each show flag is set by a child component and read at the bottom of this function to
    // compose its dialog; setting it back to false closes that dialog.
    val showAddFavoritesDialog = remember { mutableStateOf(false) }
    val showFavoritesDialog = remember { mutableStateOf(false) }
    val showSearchDialog = remember { mutableStateOf(false) }
    val showMyMessages = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }
    val showSandboxTerminal = remember { mutableStateOf(false) }
    val showRestoreArchiveDialog = remember { mutableStateOf(false) }
    val showArchiveViewer = remember { mutableStateOf(false) }

    // 附件选取（上传进工作区，再随消息发出或只留在工作区）与语音输入（录音后转写进输入框）。
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // Set before the coroutine starts, so the input section sees the busy state at once;
            // uploadPickedFile receives the holder itself.
            fileBusy.value = true
            scope.launch { uploadPickedFile(context, uri, filePickMode.value, sessionId, input, pendingImageAttachments, fileBusy) }
        }
    }
    // The returned action is handed to the input section as requestMicPermission; it shares the
    // same input holder as the text field.
    val requestMicPermission = rememberVoiceInput(input, snackbarHostState)

    // Re-runs only when sessionId changes, so recompositions do not reload the session.
    LaunchedEffect(sessionId) { loadChatSession(viewModel, sessionId, isInitialLoad) }
    // Keyed on the view model, so one watcher runs per view-model instance and stops when the
    // screen leaves composition.
    LaunchedEffect(viewModel) { watchCharacterChanges(viewModel) }
    // Keyed on the list size, so an added or removed message triggers a scroll but in-place edits
    // such as progress-card updates do not.
    LaunchedEffect(messages.value.size) { scrollToLatestMessage(listState, messages, isInitialLoad) }
    // Runs on every change of the input; when a custom bottom bar is given, no draft is saved from
    // this screen, either here or on stop.
    LaunchedEffect(input.value) { if (customBottomBar == null) saveChatDraft(sessionId, input.value) }
    // showSnackbar suspends until the current snackbar is gone, so notices are shown one at a time
    // while the view model buffers the rest.
    LaunchedEffect(viewModel) { viewModel.notices.collect { snackbarHostState.showSnackbar(it) } }
    // Every session id the view model emits, such as a newly forked session, goes straight to
    // onOpenChat for navigation.
    LaunchedEffect(viewModel) { viewModel.openSession.collect(onOpenChat) }
    // 回到前台时重读消息（后台可能有新回复），离开时存下草稿。
    DisposableEffect(lifecycleOwner, sessionId) {
        // The resume reload is skipped while the first load is still flagged, so the first resume
        // after opening does not add a reload on top of loadChatSession.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && !isInitialLoad.value) viewModel.loadMessages()
            if (event == Lifecycle.Event.ON_STOP && customBottomBar == null) saveChatDraft(sessionId, input.value)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The value returned here is the effect's dispose result, which runs when lifecycleOwner
        // or sessionId changes or the screen leaves composition.
        ChatScreenObserverDisposer(lifecycleOwner, observer)
    }

    // Id of the newest card on the last message that passes LatestCardIsUser and has cards; it is
    // passed to every item together with the overrides map.
    val latestProgressCardId = messages.value.lastOrNull { LatestCardIsUser(it) && !it.thinkingCards.isNullOrEmpty() }?.thinkingCards?.lastOrNull()?.id

    Scaffold(
        topBar = {
            ChatTopBar(
                selectionMode, selectedIds, viewModel, favTitleInput, showAddFavoritesDialog, session, sending, messages, onBack,
                menuExpanded, onOpenSessionDetail, onOpenStoryGraph, showSandboxTerminal, showRestoreArchiveDialog, showArchiveViewer, showClearConfirm,
            )
        },
        bottomBar = {
            ChatScreenInputSection(
                customBottomBar, input, viewModel, messages, scope, listState, keyboard, pickFile, onOpenWorkspace, sessionId,
                requestMicPermission, selectionMode, sending, plotChoices, plotChoicesLoading, pendingPlotChoiceId, chatInputLayout,
                showMyMessages, pendingImageAttachments, showClearConfirm, filePickMode, showFavoritesDialog, showSearchDialog, fileBusy,
            )()
        },
        snackbarHost = { ChatScreenSnackbarSlot(snackbarHostState)() },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // 样式设置里选的聊天背景图铺在消息后面。
            LocalChatBackground.current?.let { AsyncImage(File(it), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
            // Read once, so the key, content-type and item lambdas all work on the same list
            // snapshot.
            val items = messages.value
            LazyColumn(Modifier.fillMaxSize(), state = listState) {
                // Item 0 is the scene card under a fixed key, so any index into messages maps to
                // list item index + 1.
                item(key = "background", contentType = "background") { ChatScreenBackgroundCardItem(session)(this) }
                // Keys come from the message id, or from hashCode when the id is null, so items
                // keep their state across reloads.
                items(
                    count = items.size,
                    key = ItemKeyAt({ (it as Message).id ?: it.hashCode() }, items),
                    contentType = ItemContentTypeAt(DefaultItemContentType, items),
                ) { i ->
                    ChatScreenItemContent(
                        items, viewModel, sessionId, selectionMode, messageActionTarget, onOpenChat, messages, session, groupCharacters,
                        ttsStates, deletingMessage, selectedIds, progressCardExpansionOverrides, latestProgressCardId, stepDetailTarget,
                    )(this, i)
                }
            }
            // Placed after the list inside the Box, so the hook banners are drawn over the top of
            // the messages.
            Column(Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(8.dp)) {
                HookNotificationBanners(viewModel)
            }
        }
    }

    // ---- 对话框 ----
    messageActionTarget.value?.let { target ->
        MessageActionsDialog(
            message = target,
            onDismiss = { messageActionTarget.value = null },
            onRegenerate = { viewModel.retryMessage(target) },
            onFork = { target.id?.let { viewModel.forkFromMessage(it, OpenChatCallback(onOpenChat)) } },
            onSelect = { target.id?.let(viewModel::toggleSelection) },
            onDelete = { deletingMessage.value = target },
            onNotSynced = { scope.launch { showMessagesNotSyncedSnackbar(snackbarHostState, context) } },
        )
    }
    // Deleting takes two steps: the actions dialog only sets deletingMessage, and this
    // confirmation runs the actual delete.
    deletingMessage.value?.let { target ->
        DeleteMessageDialog(onConfirm = { viewModel.deleteMessage(target) }, onDismiss = { deletingMessage.value = null })
    }
    // Clears by the sessionId of this screen; the view model looks up that session's own state for
    // the reload.
    if (showClearConfirm.value) ClearMessagesDialog(onConfirm = { viewModel.clearMessages(sessionId) }, onDismiss = { showClearConfirm.value = false })
    if (showAddFavoritesDialog.value) {
        // Submitted in the screen's scope: the dialog closes on success while the snackbar still shows.
        AddFavoritesDialog(favTitleInput, selectedIds.value.size, onDismiss = { showAddFavoritesDialog.value = false }) {
            // submitFavorite receives the title holder and the dialog flag as well as the ids, so
            // it can reset or close them itself.
            scope.launch { submitFavorite(sessionId, selectedIds.value.toList(), context, snackbarHostState, viewModel, favTitleInput, showAddFavoritesDialog) }
        }
    }
    if (showFavoritesDialog.value) FavoritesDialog(sessionId, showFavoritesDialog)
    if (showSearchDialog.value) {
        // The dialog reports an index into messages; scrolling runs in the screen's scope, so it
        // continues after the dialog closes.
        SearchDialog(messages.value, onDismiss = { showSearchDialog.value = false }) { index -> scope.launch { scrollToNextItem(listState, index) } }
    }
    // This dialog gets the scope, the list state and its own flag, so it scrolls and closes
    // itself.
    if (showMyMessages.value) MyMessagesDialog(messages.value, scope, listState, showMyMessages)
    stepDetailTarget.value?.let { StepDetailDialog(it) { stepDetailTarget.value = null } }
    if (showSandboxTerminal.value) SandboxTerminalDialog(viewModel) { showSandboxTerminal.value = false }
    if (showRestoreArchiveDialog.value) {
        RestoreArchiveDialog(onConfirm = viewModel::restoreArchivedContext, onDismiss = { showRestoreArchiveDialog.value = false })
    }
    if (showArchiveViewer.value) {
        // Shown only when the session has an archive id; if the flag is on but the id is null,
        // nothing is composed and the flag stays set.
        session.value?.archiveSessionId?.let { ArchiveViewerDialog(viewModel, it) { showArchiveViewer.value = false } }
    }
    // Composed unconditionally with only the view model, so whether anything shows is decided
    // inside it.
    ExecConfirmationDialog(viewModel)
}

/** 收藏集对话框里一条收藏的消息。 */
@Composable
fun FavoriteMessageCard(message: JsonObject) {
    // Returns a key's value as a string only when it is a JSON primitive; missing keys, JSON null,
    // objects and arrays all become empty.
    fun str(key: String) = message.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
    val role = str("role")
    com.selvoria.app.ui.components.GlassCard(Modifier.fillMaxWidth(), cornerRadius = 12, padding = 12) {
        // The timestamp is cut to 16 characters and T becomes a space, so an ISO string like
        // yyyy-MM-ddTHH:mm:ss shows as "yyyy-MM-dd HH:mm".
        FavoriteMessageCardContent(role, roleLabel(role), str("timestamp").take(16).replace('T', ' '), str("content"))
    }
}
