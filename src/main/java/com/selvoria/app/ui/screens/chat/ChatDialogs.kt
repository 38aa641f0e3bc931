/*
 * Holds the dialogs and banners of the classic chat screen; each is driven either by callbacks
 * from its caller or by reading ChatViewModel flows directly. Most action dialogs dismiss
 * themselves first and only then run the chosen action, and every list dialog tells its caller
 * where to scroll by position. The favourites dialog owns its own loading state and reloads
 * through a counter that DeleteFavoriteConfirm bumps after a successful delete. MyMessagesDialog
 * moves positions one place down because the chat list starts with the scenario card.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.NotificationsActive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.data.model.Message
import com.selvoria.app.data.repository.Resource
import com.selvoria.app.ui.components.GlassCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 经典聊天页的对话框：消息操作、删除与清空确认、收藏、搜索、我的消息、存档、命令确认与 Hook 通知。

@Composable
internal fun roleLabel(role: String): String = when (role.lowercase()) {
    "user", "human" -> stringResource(R.string.chat_me)
    "system" -> stringResource(R.string.chat_role_system)
    else -> stringResource(R.string.chat_ai_label)
}

/**
 * Both the button and its label fill the width, so the text starts at the leading edge like a menu
 * row instead of sitting centred.
 */
@Composable
private fun ActionItem(label: String, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label, Modifier.fillMaxWidth()) }
}

/** 点一条消息后的操作：复制、重新生成、分支、多选、删除。还没存下的消息不能分支、选择或删除。 */
@Composable
internal fun MessageActionsDialog(
    message: Message,
    onDismiss: () -> Unit,
    onRegenerate: () -> Unit,
    onFork: () -> Unit,
    onSelect: () -> Unit,
    onDelete: () -> Unit,
    onNotSynced: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    // A message counts as stored only if its id is non-null, is not the streaming placeholder id
    // and does not start with the transient prefix; any one of these failing makes it unsaved.
    val stored = message.id != null && message.id != STREAMING_MESSAGE_ID && !message.id.startsWith(ChatViewModel.TRANSIENT_PREFIX)
    // act always closes the dialog first, then either runs the action or, for id-dependent actions
    // on an unsaved message, calls onNotSynced instead.
    fun act(needsId: Boolean, block: () -> Unit) {
        onDismiss()
        if (needsId && !stored) onNotSynced() else block()
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chat_message_actions)) },
        text = {
            Column {
                // Copy passes false, so it works even on messages that are not yet saved.
                ActionItem(stringResource(R.string.chat_copy)) { act(false) { clipboard.setText(AnnotatedString(message.displayContent)) } }
                // Regenerate is hidden for system messages, while fork, multi-select and delete
                // are offered for every role.
                if (message.role != "system") ActionItem(stringResource(R.string.chat_regenerate)) { act(true, onRegenerate) }
                ActionItem(stringResource(R.string.chat_fork)) { act(true, onFork) }
                ActionItem(stringResource(R.string.chat_multi_select)) { act(true, onSelect) }
                ActionItem(stringResource(R.string.common_delete)) { act(true, onDelete) }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

@Composable
internal fun ConfirmDialog(title: String, text: String, confirm: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Confirm calls onDismiss before onConfirm, while cancel and taps outside only call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/**
 * This wrapper and the two below only fill ConfirmDialog with string resources; they differ in
 * text and in the confirm label.
 */
@Composable
internal fun DeleteMessageDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = ConfirmDialog(
    stringResource(R.string.chat_delete_message_title), stringResource(R.string.chat_delete_message_confirm),
    stringResource(R.string.common_delete), onConfirm, onDismiss,
)

@Composable
internal fun ClearMessagesDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = ConfirmDialog(
    stringResource(R.string.chat_clear_messages_title), stringResource(R.string.chat_clear_messages_confirm),
    stringResource(R.string.common_clear), onConfirm, onDismiss,
)

@Composable
internal fun RestoreArchiveDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) = ConfirmDialog(
    stringResource(R.string.chat_extract_archive_title), stringResource(R.string.chat_extract_archive_desc),
    stringResource(R.string.chat_extract_button), onConfirm, onDismiss,
)

/** 把选中的消息存成一个收藏集：名称可空，确定后由 [onSubmit] 提交（提交成功后由它关闭对话框）。 */
@Composable
internal fun AddFavoritesDialog(title: MutableState<String>, count: Int, onDismiss: () -> Unit, onSubmit: () -> Unit) {
    // The confirm button does not close the dialog, and it is disabled when count is 0; title is
    // shared with the caller, so edits in the field land straight in the caller's state.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chat_add_to_favorites_title)) },
        text = {
            Column {
                Text(stringResource(R.string.chat_selected_messages_count, count), style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.size(8.dp))
                FavoriteTitleField(title)
            }
        },
        confirmButton = { TextButton(onClick = onSubmit, enabled = count > 0) { Text(stringResource(R.string.chat_add_to_favorites)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}

/** 本会话的收藏集：列表、打开一个看其中的消息、删除。 */
@Composable
internal fun FavoritesDialog(sessionId: String, show: MutableState<Boolean>) {
    // All four states are remembered inside the dialog, so they start empty again each time it is
    // shown.
    val loading = remember { mutableStateOf(false) }
    val favorites = remember { mutableStateOf(listOf<JsonObject>()) }
    val selected = remember { mutableStateOf<JsonObject?>(null) }
    val deletingCollection = remember { mutableStateOf<JsonObject?>(null) }
    // reloads is the key of the effect below: bumping it cancels any load still running and starts
    // a fresh one.
    var reloads by remember { mutableIntStateOf(0) }
    // The load writes into the states it is given instead of returning a value, and it also
    // receives show.
    LaunchedEffect(reloads) { loadFavorites(sessionId, show, loading, favorites) }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.chat_favorites)) },
        text = {
            Column {
                // selected is passed as state so the content can set it when a collection is
                // opened, and the delete button below appears only while one is open.
                MessageFavoritesDialogContent(loading.value, selected, favorites.value)
                selected.value?.let { col ->
                    TextButton(onClick = { deletingCollection.value = col }) {
                        Text(stringResource(R.string.chat_delete_favorite_title), color = MaterialTheme.colorScheme.error)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.common_close)) } },
    )
    // The delete confirmation is composed after the AlertDialog, as a dialog of its own on top,
    // and shows only while deletingCollection holds a collection.
    DeleteFavoriteConfirm(sessionId, deletingCollection, selected) { reloads++ }
}

/** 本会话的消息里查找；点结果关闭对话框并滚到那条消息（[onJump] 收到消息的下标）。 */
@Composable
internal fun SearchDialog(messages: List<Message>, onDismiss: () -> Unit, onJump: (Int) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Results are recomputed only when the query or the message list changes.
    val results = remember(query, messages) {
        val q = query.trim()
        // Matching is a case-insensitive substring test on displayContent, ignoring the streaming
        // placeholder; a query of only spaces trims to empty and matches nothing.
        if (q.isEmpty()) emptyList() else messages.filter { it.id != STREAMING_MESSAGE_ID && it.displayContent.contains(q, ignoreCase = true) }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chat_search_dialog)) },
        text = {
            Column {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = { Text(stringResource(R.string.chat_search_placeholder)) }, singleLine = true)
                // isNotBlank agrees with the trimmed check above, so no count line appears for a
                // whitespace query.
                if (query.isNotBlank()) {
                    Text(
                        if (results.isEmpty()) stringResource(R.string.chat_no_match) else stringResource(R.string.chat_search_results_count, results.size),
                        Modifier.padding(vertical = 6.dp), style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The 420dp height cap makes long result lists scroll inside the dialog.
                LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        count = results.size,
                        key = SearchResultKey({ i, m -> (m as Message).id ?: i }, results),
                        contentType = SearchResultContentType(results),
                    ) { i ->
                        SearchResultItem(results, query, { m -> onJump(messages.indexOf(m)) }, onDismiss)(this, i)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}

/** 我发过的消息，点一条滚到它（列表第 0 项是场景卡片，消息 i 在第 i+1 项）。 */
@Composable
internal fun MyMessagesDialog(messages: List<Message>, scope: CoroutineScope, listState: LazyListState, show: MutableState<Boolean>) {
    // Each user message is paired with its list position i+1, so the user message at messages[3]
    // scrolls to item 4.
    val mine = remember(messages) { messages.mapIndexedNotNull { i, m -> if (m.isUser) (i + 1) to m else null } }
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text(stringResource(R.string.chat_my_messages_title)) },
        text = {
            Column {
                if (mine.isEmpty()) Text(stringResource(R.string.chat_no_user_messages_current))
                else MyMessagesListContent(mine, scope, listState, show)
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.common_close)) } },
    )
}

/** 压缩过程：存档会话里被压缩掉的消息。 */
@Composable
internal fun ArchiveViewerDialog(viewModel: ChatViewModel, archiveSessionId: String, onDismiss: () -> Unit) {
    // null means still loading; an empty list means nothing was archived or the load did not
    // succeed.
    var archived by remember { mutableStateOf<List<Message>?>(null) }
    // Any non-Success result becomes an empty list, so a failure shows the no-archive text, and a
    // new archiveSessionId keeps the old list on screen until the new load finishes.
    LaunchedEffect(archiveSessionId) { archived = (viewModel.loadArchive(archiveSessionId) as? Resource.Success)?.data.orEmpty() }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.chat_view_archive)) },
        text = {
            val list = archived
            when {
                list == null -> CircularProgressIndicator()
                list.isEmpty() -> Text(stringResource(R.string.chat_no_archive_messages))
                else -> LazyColumn(Modifier.heightIn(max = 440.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keys use the id, or the message's hashCode when the id is null; each row
                    // reuses the search item with an empty query and a click that does nothing.
                    items(list.size, key = ItemKeyAt({ (it as Message).id ?: it.hashCode() }, list), contentType = ItemContentTypeAt(NullContentType, list)) { i ->
                        MessageSearchItemContent(list, "", {})(this, i)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_close)) } },
    )
}

/** Agent 要执行命令时的确认：允许、总是允许或拒绝。 */
@Composable
internal fun ExecConfirmationDialog(viewModel: ChatViewModel) {
    // The dialog exists only while the flow holds a request, and nothing is composed otherwise.
    val request by viewModel.execConfirmation.collectAsState()
    val req = request ?: return
    // An empty dismiss handler means back and outside taps are ignored; the dialog goes away only
    // when the flow no longer holds a request.
    AlertDialog(
        onDismissRequest = {},
        title = { Text(stringResource(R.string.chat_exec_confirm_title)) },
        text = {
            Column {
                Text(stringResource(R.string.chat_exec_confirm_description))
                Spacer(Modifier.size(8.dp))
                // A blank command shows the unknown-command string, drawn in monospace like the
                // command itself.
                Text(req.command.ifBlank { stringResource(R.string.chat_exec_confirm_unknown_command) }, fontFamily = FontFamily.Monospace)
            }
        },
        confirmButton = {
            Row {
                // Always allow passes always = true, allow keeps the default for always, and
                // reject passes only approved = false.
                TextButton(onClick = { viewModel.resolveExecConfirmation(approved = true, always = true) }) { Text(stringResource(R.string.chat_exec_confirm_always_allow)) }
                TextButton(onClick = { viewModel.resolveExecConfirmation(approved = true) }) { Text(stringResource(R.string.chat_exec_confirm_allow)) }
            }
        },
        dismissButton = { TextButton(onClick = { viewModel.resolveExecConfirmation(approved = false) }) { Text(stringResource(R.string.chat_exec_confirm_reject)) } },
    )
}

/** Hook 发来的通知：最多 5 条，各自 5 秒后消失，也可以点关闭。 */
@Composable
internal fun HookNotificationBanners(viewModel: ChatViewModel) {
    // Each notification in the flow becomes one card, in flow order; a card goes away only when
    // the flow drops it.
    val notifications by viewModel.hookNotifications.collectAsState()
    notifications.forEach { n ->
        GlassCard(Modifier.fillMaxWidth().padding(bottom = 6.dp), cornerRadius = 12, padding = 10) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.NotificationsActive, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.size(8.dp))
                Column(Modifier.weight(1f)) {
                    // A null title falls back to the generic string, and the message and event
                    // lines are left out when null.
                    Text(n.title ?: stringResource(R.string.chat_hook_notif_title), style = MaterialTheme.typography.labelLarge)
                    n.message?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    n.event?.let { Text(stringResource(R.string.chat_hook_notif_event_label, it), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // Close only asks the view model to dismiss this notification; the card stays
                // until the flow changes.
                IconButton(onClick = { viewModel.dismissHookNotification(n) }) { Icon(Icons.Outlined.Close, stringResource(R.string.chat_hook_notif_close)) }
            }
        }
    }
}

/** 删除收藏集前的确认：删除进行中不能取消，删完调用 [onDeleted]。 */
@Composable
internal fun DeleteFavoriteConfirm(sessionId: String, deletingCollection: MutableState<JsonObject?>, selected: MutableState<JsonObject?>, onDeleted: () -> Unit) {
    // The scope comes from rememberCoroutineScope, so a delete still running is cancelled if this
    // leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // While this is true, cancel and outside taps leave the pending collection in place.
    val deleting = remember { mutableStateOf(false) }
    deletingCollection.value?.let { col ->
        ConfirmDialog(
            stringResource(R.string.chat_delete_favorite_title), stringResource(R.string.chat_delete_favorite_confirm), stringResource(R.string.common_delete),
            onConfirm = {
                deleting.value = true
                scope.launch {
                    // The collection id is read from its id field; if the field is missing, the
                    // delete receives an empty id.
                    deleteFavoriteMessage(context, onDeleted, sessionId, col.get("id")?.asString.orEmpty(), deleting, deletingCollection, selected)
                }
            },
            onDismiss = { if (!deleting.value) deletingCollection.value = null },
        )
    }
}
