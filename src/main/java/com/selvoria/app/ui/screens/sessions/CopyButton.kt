/*
 * Renders an icon button inside a row that puts the current composed system prompt text on the
 * clipboard when tapped.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

@Composable
internal fun RowScope.CopyButton(
    clipboard: ClipboardManager,
    composedSystemPrompt: State<String>,
    copyDesc: String
) {
    // The State is read inside the click lambda, so each tap copies the value at that moment
    // rather than the value at composition time.
    IconButton(onClick = { clipboard.setText(AnnotatedString(composedSystemPrompt.value)) }) {
        CopyIconContent(copyDesc)
    }
}
