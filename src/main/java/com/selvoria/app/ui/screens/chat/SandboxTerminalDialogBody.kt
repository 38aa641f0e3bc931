/*
 * Wraps the sandbox terminal dialog's content in a full-size Surface painted with the background
 * colour, as an object usable as a composable function. The constructor captures every colour,
 * state holder and callback, and invoke passes each one through unchanged to
 * SandboxTerminalDialogContent. The body therefore holds no state of its own: input, listState and
 * focusRequester belong to whoever builds the instance.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

@Suppress("LongParameterList")
internal class SandboxTerminalDialogBody(
    private val background: Color,
    private val entries: List<SandboxTerminalEntry>,
    private val listState: LazyListState,
    private val panel: Color,
    private val prompt: Color,
    private val onClear: () -> Unit,
    private val running: Boolean,
    private val onDismiss: () -> Unit,
    private val foreground: Color,
    private val muted: Color,
    private val errorColor: Color,
    private val terminalBottomInsets: WindowInsets,
    private val focusRequester: FocusRequester,
    private val onRunCommand: (String) -> Unit,
    private val onStop: () -> Unit,
    private val input: MutableState<String>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // background is used twice, as the Surface colour and again as a parameter to the content,
        // so both paint the same colour.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = background,
        ) {
            SandboxTerminalDialogContent(
                entries = entries,
                listState = listState,
                panel = panel,
                prompt = prompt,
                onClear = onClear,
                running = running,
                onDismiss = onDismiss,
                foreground = foreground,
                muted = muted,
                errorColor = errorColor,
                terminalBottomInsets = terminalBottomInsets,
                focusRequester = focusRequester,
                onRunCommand = onRunCommand,
                background = background,
                onStop = onStop,
                input = input,
            )
        }
    }
}
