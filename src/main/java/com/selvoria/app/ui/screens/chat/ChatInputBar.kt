/*
 * Builds the classic chat input area from top to bottom: plot choice chips, a collapsible action
 * panel and the text input row. Several pieces are small factories that return composable lambdas
 * for slots, and they read shared MutableState such as panelExpanded when drawn, so the toggle
 * icon and the panel always agree. ChatInputBar owns panelExpanded and inputExpanded and passes
 * both into the input row builder. The layout mode itself belongs to the caller and changes only
 * through onChatInputLayoutChange.
 */
package com.selvoria.app.ui.screens.chat

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.KeyboardDoubleArrowDown
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Stop
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material3.AssistChip
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R
import com.selvoria.app.data.local.ChatInputLayoutMode
import com.selvoria.app.data.local.estimateTokenCount

/** 请求录音权限；权限结果由启动器的回调接着处理（开始录音）。 */
internal fun startVoiceInput(permissionLauncher: ManagedActivityResultLauncher<String, Boolean>) =
    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)

/** 面板开关按钮的图标：展开时为关闭，收起时为加号。 */
internal fun ChatInputPanelToggleIcon(panelExpanded: MutableState<Boolean>): @Composable () -> Unit = {
    Icon(if (panelExpanded.value) Icons.Outlined.Close else Icons.Outlined.Add, stringResource(if (panelExpanded.value) R.string.chat_collapse_actions else R.string.chat_expand_actions))
}

/** 右侧按钮的图标：生成中停止，空输入时语音，否则发送。 */
internal fun ChatInputSendIcon(sending: Boolean, input: String): @Composable () -> Unit = {
    when {
        // Sending takes priority over the input, so the stop icon shows even when text has been
        // typed.
        sending -> Icon(Icons.Outlined.Stop, stringResource(R.string.chat_stop), tint = Color.White)
        // Whitespace-only input counts as blank, so it shows the mic instead of the send icon.
        input.isBlank() -> Icon(Icons.Outlined.Mic, stringResource(R.string.chat_voice_input))
        else -> Icon(Icons.AutoMirrored.Outlined.Send, stringResource(R.string.chat_send), tint = MaterialTheme.colorScheme.onPrimary)
    }
}

/**
 * While a reply is generating, the placeholder turns into a status line.
 */
internal fun ChatInputPlaceholder(sending: Boolean): @Composable () -> Unit = {
    Text(stringResource(if (sending) R.string.chat_status_generating else R.string.chat_input_placeholder))
}

/** 剧情选项：一行选项片（标出重要、转折），末尾是重新生成按钮；生成中显示进度。 */
@Composable
fun PlotChoicesBar(
    choices: List<PlotChoice>,
    loading: Boolean,
    selectedId: String?,
    onSelect: (PlotChoice) -> Unit,
    onRefresh: () -> Unit,
) {
    // The bar is hidden only when there are no choices and nothing is loading; while loading, the
    // spinner and any earlier choices show together.
    if (choices.isEmpty() && !loading) return
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
            Text(stringResource(R.string.chat_plot_choices_loading), style = MaterialTheme.typography.labelSmall)
        }
        // Only the levels important and turning get a prefix; a turning choice titled X reads as
        // the turning label, a dot, then X.
        choices.forEach { c ->
            val level = when (c.level) {
                "important" -> stringResource(R.string.chat_plot_important) + " · "
                "turning" -> stringResource(R.string.chat_plot_turning) + " · "
                else -> ""
            }
            // A chip is marked selected when its id equals selectedId, and long titles stop at two
            // lines.
            FilterChip(selected = c.id == selectedId, onClick = { onSelect(c) }, label = { Text(level + c.title, maxLines = 2) })
        }
        // Refresh is hidden while choices load, so no second request can start from here during a
        // load.
        if (!loading) {
            IconButton(onClick = onRefresh) { Icon(Icons.Outlined.Refresh, stringResource(R.string.chat_regenerate)) }
        }
    }
}

/** 面板里的一个操作。 */
@Composable
internal fun PanelAction(icon: ImageVector, label: String, enabled: Boolean = true, onClick: () -> Unit) {
    // The icon has no content description because the label already names the action.
    AssistChip(onClick = onClick, enabled = enabled, label = { Text(label) }, leadingIcon = { Icon(icon, null, Modifier.size(18.dp)) })
}

/**
 * 经典输入栏：剧情选项、可收起的操作面板（紧凑布局下点加号展开，展开布局下常驻）与输入行。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatInputBar(
    input: String,
    onInputChange: (String) -> Unit,
    isSending: Boolean,
    messageCount: Int,
    plotChoices: List<PlotChoice>,
    plotChoicesLoading: Boolean,
    pendingPlotChoiceId: String?,
    chatInputLayoutMode: ChatInputLayoutMode,
    onChatInputLayoutChange: (ChatInputLayoutMode) -> Unit,
    onSelectPlotChoice: (PlotChoice) -> Unit,
    onRefreshPlotChoices: () -> Unit,
    onJumpToLatest: () -> Unit,
    onMyMessagesClick: () -> Unit,
    onSend: () -> Unit,
    onStop: () -> Unit,
    onClearContext: () -> Unit,
    onCompressContext: () -> Unit,
    onUploadFile: () -> Unit,
    onAttachToContext: () -> Unit,
    onOpenWorkspace: () -> Unit,
    onVoiceInput: () -> Unit,
    onFavorites: () -> Unit,
    onSearch: () -> Unit,
    isFileBusy: Boolean,
) {
    // The first value comes from the layout mode, but remember has no key, so a later change of
    // mode does not open or close the panel by itself.
    val panelExpanded = remember { mutableStateOf(chatInputLayoutMode == ChatInputLayoutMode.EXPANDED) }
    // This starts false each time the bar enters composition and is changed only by the input row
    // builder.
    val inputExpanded = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
        PlotChoicesBar(plotChoices, plotChoicesLoading, pendingPlotChoiceId, onSelectPlotChoice, onRefreshPlotChoices)
        AnimatedVisibility(panelExpanded.value) {
            FlowRow(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Jump needs at least one message, compress and clear are off while sending, and
                // the two file actions are off while a file operation is busy.
                PanelAction(Icons.Outlined.KeyboardDoubleArrowDown, stringResource(R.string.chat_jump_to_latest), messageCount > 0, onJumpToLatest)
                PanelAction(Icons.Outlined.Person, stringResource(R.string.chat_my_messages), onClick = onMyMessagesClick)
                PanelAction(Icons.Outlined.BookmarkBorder, stringResource(R.string.chat_favorites), onClick = onFavorites)
                PanelAction(Icons.Outlined.Search, stringResource(R.string.chat_search_conversation), onClick = onSearch)
                PanelAction(Icons.Outlined.Compress, stringResource(R.string.chat_compress_context), !isSending, onCompressContext)
                PanelAction(Icons.Outlined.CleaningServices, stringResource(R.string.chat_clear_messages), !isSending, onClearContext)
                PanelAction(Icons.Outlined.AttachFile, stringResource(R.string.chat_send_file), !isFileBusy, onUploadFile)
                PanelAction(Icons.Outlined.CloudUpload, stringResource(R.string.chat_upload_only), !isFileBusy, onAttachToContext)
                PanelAction(Icons.Outlined.FolderOpen, stringResource(R.string.chat_view_workspace), onClick = onOpenWorkspace)
                // The chip is labelled with the mode it switches to, and it passes the opposite
                // mode to the caller.
                val expanded = chatInputLayoutMode == ChatInputLayoutMode.EXPANDED
                PanelAction(Icons.Outlined.ViewAgenda, stringResource(if (expanded) R.string.chat_switch_merged else R.string.chat_switch_separated)) {
                    onChatInputLayoutChange(if (expanded) ChatInputLayoutMode.COMPACT else ChatInputLayoutMode.EXPANDED)
                }
            }
        }
        AnimatedVisibility(true) {
            with(
                ChatInputRowContent(
                    input, input.length, estimateTokenCount(input), isSending, onInputChange, onStop, onSend, onVoiceInput,
                    panelExpanded, inputExpanded,
                ),
            ) { Content() }
        }
    }
}
