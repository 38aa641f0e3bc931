/*
 * Builds the runtime system prompt section of a column: a header whose action slot holds the copy
 * button, a short description, and then the composed prompt text. The copy button and the
 * displayed text read the same State, so the copied text matches the shown text. Text taller than
 * 300 dp is clipped to that height and scrolls vertically.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.PromptSectionContent(
    runtimeSystemPromptTitle: String,
    runtimePromptDesc: String,
    clipboard: ClipboardManager,
    composedSystemPrompt: State<String>,
    copyDesc: String
) {
    com.selvoria.app.ui.components.SectionHeader(
        runtimeSystemPromptTitle,
        actions = { CopyButton(clipboard, composedSystemPrompt, copyDesc) }
    )
    Spacer(Modifier.height(4.dp))
    Text(
        runtimePromptDesc,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.height(8.dp))
    Text(
        composedSystemPrompt.value,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.fillMaxWidth().heightIn(max = 300.dp).verticalScroll(rememberScrollState()).padding(8.dp)
    )
}
