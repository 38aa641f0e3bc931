package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selvoria.app.R
import kotlinx.coroutines.Job

/** 提交输入的命令：非空且没有命令在运行时交给 [onRunCommand] 并清空输入。 */
internal fun submit(running: Boolean, onRunCommand: (String) -> Unit, input: MutableState<String>) {
    val command = input.value.trim()
    if (running || command.isEmpty()) return
    input.value = ""
    onRunCommand(command)
}

/** 输入框的占位文字。 */
internal class SandboxTerminalPlaceholder(private val muted: Color) {
    @Composable
    operator fun invoke() {
        Text(stringResource(R.string.chat_sandbox_terminal_hint), color = muted, fontFamily = FontFamily.Monospace)
    }
}

/**
 * 沙箱终端（本地模式的 Agent 会话）：在会话工作区里运行命令，列出每条命令的输出与退出码。
 */
@Composable
fun SandboxTerminalDialog(viewModel: ChatViewModel, onDismiss: () -> Unit) {
    var entries by remember { mutableStateOf(listOf<SandboxTerminalEntry>()) }
    var job by remember { mutableStateOf<Job?>(null) }
    val input = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val focusRequester = remember { FocusRequester() }
    val running = entries.lastOrNull()?.running == true
    LaunchedEffect(entries.size) { if (entries.isNotEmpty()) listState.animateScrollToItem(entries.lastIndex) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        SandboxTerminalDialogBody(
            background = Color(0xFF0F1115),
            entries = entries,
            listState = listState,
            panel = Color(0xFF181B22),
            prompt = Color(0xFF7CE38B),
            onClear = { entries = emptyList() },
            running = running,
            onDismiss = onDismiss,
            foreground = Color(0xFFE6E6E6),
            muted = Color(0xFF8A8F98),
            errorColor = Color(0xFFFF6B6B),
            terminalBottomInsets = WindowInsets.ime.union(WindowInsets.navigationBars),
            focusRequester = focusRequester,
            onRunCommand = { command ->
                entries = entries + SandboxTerminalEntry(command, running = true)
                job = viewModel.runSandboxCommand(command) { result ->
                    entries = entries.map { if (it.running) it.copy(result = result, running = false) else it }
                }
            },
            onStop = {
                job?.cancel()
                entries = entries.map { if (it.running) it.copy(running = false) else it }
            },
            input = input,
        )()
    }
}

/** 终端的内容：标题栏、命令与输出的列表、输入行。 */
@Composable
fun SandboxTerminalDialogContent(
    entries: List<SandboxTerminalEntry>,
    listState: LazyListState,
    panel: Color,
    prompt: Color,
    onClear: () -> Unit,
    running: Boolean,
    onDismiss: () -> Unit,
    foreground: Color,
    muted: Color,
    errorColor: Color,
    terminalBottomInsets: WindowInsets,
    focusRequester: FocusRequester,
    onRunCommand: (String) -> Unit,
    background: Color,
    onStop: () -> Unit,
    input: MutableState<String>,
) {
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().background(panel).padding(horizontal = 12.dp, vertical = 6.dp)) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.chat_sandbox_terminal_title), color = foreground, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.chat_sandbox_terminal_subtitle), color = muted, style = MaterialTheme.typography.labelSmall)
            }
            IconButton(onClick = onClear) { Icon(Icons.Outlined.DeleteSweep, stringResource(R.string.chat_sandbox_terminal_clear), tint = muted) }
            IconButton(onClick = onDismiss) { Icon(Icons.Outlined.Close, stringResource(R.string.common_close), tint = muted) }
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp), state = listState) {
            if (entries.isEmpty()) {
                item { Text(stringResource(R.string.chat_sandbox_terminal_empty), color = muted, modifier = Modifier.padding(vertical = 12.dp)) }
            }
            items(entries.size) { i ->
                val e = entries[i]
                val r = e.result
                SelectionContainer {
                    Column(Modifier.padding(vertical = 6.dp)) {
                        Text("$ ${e.command}", color = prompt, fontFamily = FontFamily.Monospace)
                        val (text, color) = when {
                            e.running -> stringResource(R.string.chat_sandbox_terminal_running) to muted
                            r == null -> stringResource(R.string.chat_sandbox_terminal_no_output) to muted
                            r.error != null -> r.error to errorColor
                            else -> r.output.ifEmpty { stringResource(R.string.chat_sandbox_terminal_no_output) } to foreground
                        }
                        Text(text, color = color, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall)
                        if (r != null && r.error == null) {
                            val status = if (r.timedOut) stringResource(R.string.chat_sandbox_terminal_timeout)
                            else stringResource(R.string.chat_sandbox_terminal_exit_status, r.exitCode, r.durationMs)
                            Text(status, color = if (r.exitCode == 0 && !r.timedOut) muted else errorColor, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        SandboxTerminalInputRow(terminalBottomInsets, focusRequester, running, foreground, onRunCommand, background, prompt, onStop, input, muted, errorColor)()
    }
}
