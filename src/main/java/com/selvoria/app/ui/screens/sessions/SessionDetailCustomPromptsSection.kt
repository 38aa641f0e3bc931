/*
 * Renders the editable custom-prompt list of a session detail screen, with add and save actions
 * supplied to the header by PromptActionsContent. Each edit or delete goes straight to the view
 * model by list index. The rows always mirror the customPrompts state, so a change appears only
 * once the view model updates that state.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.ui.components.SectionHeader

@Composable
fun ColumnScope.SessionDetailCustomPromptsSection(
    customPromptsTitle: String,
    noCustomPromptsHint: String,
    viewModel: SessionDetailViewModel,
    addDesc: String,
    savePromptsDesc: String,
    customPrompts: State<List<CustomPromptItem>>
) {
    SectionHeader(
        title = customPromptsTitle,
        actions = {
            PromptActionsContent(
                vm = viewModel,
                addDesc = addDesc,
                savePromptsDesc = savePromptsDesc
            )
        }
    )
    Spacer(Modifier.height(8.dp))
    if (customPrompts.value.isEmpty()) {
        Text(
            noCustomPromptsHint,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    } else {
        customPrompts.value.forEachIndexed { idx, prompt ->
            val onTitle = remember(viewModel, idx, prompt) {
                { t: String -> viewModel.updateCustomPrompt(idx, t, prompt.content) }
            }
            val onContent = remember(viewModel, idx, prompt) {
                { c: String -> viewModel.updateCustomPrompt(idx, prompt.title, c) }
            }
            // This callback is keyed only on the index, since a delete needs nothing from the
            // prompt itself.
            val onDel = remember(viewModel, idx) {
                { viewModel.removeCustomPrompt(idx) }
            }
            CustomPromptEditor(
                item = prompt,
                onTitleChange = onTitle,
                onContentChange = onContent,
                onDelete = onDel
            )
            // Gaps go only between items: with three prompts, spacers follow indices 0 and 1 but
            // not 2.
            if (idx < customPrompts.value.lastIndex) Spacer(Modifier.height(8.dp))
        }
    }
}
