/*
 * Shows the assembled prompt stack as a column of chips, each marked disabled when its key is in
 * the disabled set, then a warning count of disabled keys. Tapping a chip stores that item in the
 * shared selection state.
 */
package com.selvoria.app.ui.screens.sessions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selvoria.app.ui.components.SectionHeader
import com.selvoria.app.ui.theme.WarningAmber

@Composable
fun ColumnScope.SessionDetailPromptStackSection(
    promptStackTitle: String,
    promptStackDesc: String,
    disabledPromptsCountFmt: String,
    promptStackDebug: State<List<PromptStackItem>>,
    disabledPromptKeys: State<Set<String>>,
    selectedPromptStackItem: MutableState<PromptStackItem?>
) {
    SectionHeader(title = promptStackTitle)
    Spacer(Modifier.height(8.dp))
    Text(
        promptStackDesc,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.height(8.dp))
    promptStackDebug.value.forEach { item ->
        val isDisabled = disabledPromptKeys.value.contains(item.key)
        // The callback is keyed on the item, so each chip's callback stores its own item.
        val onOpen = remember(item) { { selectedPromptStackItem.value = item } }
        PromptStackChip(
            item = item,
            isDisabled = isDisabled,
            onClick = onOpen
        )
        // Unlike the custom-prompts list, a gap follows every chip, including the last one.
        Spacer(Modifier.height(6.dp))
    }
    if (disabledPromptKeys.value.isNotEmpty()) {
        Spacer(Modifier.height(4.dp))
        // The count is the size of the whole set, whether or not each key matches a chip above.
        // With two keys, a format of "%d disabled" gives "2 disabled".
        val countMsg = disabledPromptsCountFmt.format(disabledPromptKeys.value.size)
        Text(
            countMsg,
            style = MaterialTheme.typography.labelSmall,
            color = WarningAmber
        )
    }
}
