/*
 * Draws a sandbox terminal input line: a single-line monospace text field with a "$" prefix,
 * followed by a button that either runs the typed command or stops the running one. The typed text
 * lives in the caller's MutableState input, which the field reads and writes. The keyboard Send
 * action and the idle button both call submit with running, onRunCommand and input, so both paths
 * act the same. While running is true, the field is disabled and the button shows a stop icon
 * wired straight to onStop.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/**
 * Every value is fixed when the row is built, so a change in running only reaches the UI through a
 * new instance and a recomposition.
 */
class SandboxTerminalInputRow(
    private val terminalBottomInsets: WindowInsets,
    private val focusRequester: FocusRequester,
    private val running: Boolean,
    private val foreground: Color,
    private val onRunCommand: (String) -> Unit,
    private val background: Color,
    private val prompt: Color,
    private val onStop: () -> Unit,
    private val input: MutableState<String>,
    private val muted: Color,
    private val errorColor: Color,
) {
    /**
     * Must be called from a composition; it reads input.value, so the row recomposes whenever that
     * state changes.
     */
    @Composable
    operator fun invoke() {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    // Pad by the terminal's bottom insets
                    .windowInsetsPadding(terminalBottomInsets)
                    .padding(
                        horizontal = 12.dp,
                        vertical = 10.dp,
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Reading the state here subscribes this scope to it, so text set outside the field
            // also redraws it.
            val inputValue = input.value
            // With no keys this lambda is made once and keeps the input object seen on first
            // composition, writing there on every later edit.
            val setValue = remember { { value: String -> input.value = value } }

            // weight(1f) lets the field fill the width the spacer and button leave over; enabled =
            // !running blocks typing and the Send action while a command runs.
            OutlinedTextField(
                value = inputValue,
                onValueChange = setValue,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester = focusRequester),
                singleLine = true,
                enabled = !running,
                textStyle = MaterialTheme.typography.bodyMedium.copy(
                    color = foreground,
                    fontFamily = FontFamily.Monospace,
                ),
                placeholder = { SandboxTerminalPlaceholder(muted = muted)() },
                leadingIcon = {
                    Text(
                        text = "$",
                        color = prompt,
                        fontFamily = FontFamily.Monospace,
                    )
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(
                    onSend = remember<KeyboardActionScope.() -> Unit>(running, onRunCommand) {
                        { submit(running, onRunCommand, input) }
                    },
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = background,
                    unfocusedContainerColor = background,
                    disabledContainerColor = background,
                    cursorColor = prompt,
                    focusedBorderColor = prompt,
                    unfocusedBorderColor = Color.White.copy(alpha = 0.14f),
                    disabledBorderColor = Color.White.copy(alpha = 0.08f),
                ),
            )
            // Fixed 8dp gap between the text field and the action button.
            Spacer(modifier = Modifier.width(8.dp))
            // The click handler is chosen anew on each recomposition from the current running
            // value.
            IconButton(
                onClick =
                    if (running) {
                        // While running, onStop is handed over as is, so a tap stops rather than
                        // submits.
                        onStop
                    } else {
                        // This remember sits inside one branch, so when running turns true it
                        // leaves the composition and is built again once running is false; the
                        // keys pick up a new onRunCommand.
                        remember(running, onRunCommand) {
                            {
                                // Same call as the keyboard Send action, so tapping and pressing
                                // Send submit the same way.
                                submit(running, onRunCommand, input)
                            }
                        }
                    },
            ) {
                // Icon, label and tint all follow running: stop icon, stop label and errorColor,
                // or send icon, run label and prompt.
                Icon(
                    imageVector = if (running) Icons.Filled.Stop else Icons.AutoMirrored.Filled.Send,
                    contentDescription =
                        stringResource(
                            if (running) R.string.chat_sandbox_terminal_stop else R.string.chat_sandbox_terminal_run,
                        ),
                    tint = if (running) errorColor else prompt,
                )
            }
        }
    }
}
