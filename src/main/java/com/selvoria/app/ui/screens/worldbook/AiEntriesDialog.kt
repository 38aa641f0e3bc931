/*
 * Asks for an optional topic before AI entry generation and returns it through onGenerate. The
 * dialog neither trims nor checks the text, so an empty string is passed when nothing was typed.
 * Closing is left to the caller.
 */
package com.selvoria.app.ui.screens.worldbook

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.selvoria.app.R

/** AI 生成条目的主题（可不填，按书名生成）。 */
@Composable
internal fun AiEntriesDialog(onDismiss: () -> Unit, onGenerate: (String) -> Unit) {
    // The topic lives only while the dialog is in composition, so reopening it starts from an
    // empty field.
    var topic by remember { mutableStateOf("") }
    // Generate hands over the text exactly as typed, whitespace included, and does not call
    // onDismiss. Cancel and an outside tap both call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.worldbook_ai_generate_entry)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.worldbook_entry_topic_hint), style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(
                    value = topic,
                    onValueChange = { topic = it },
                    label = { Text(stringResource(R.string.worldbook_field_topic_optional)) },
                    placeholder = { Text(stringResource(R.string.worldbook_entry_topic_placeholder)) },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = { TextButton(onClick = { onGenerate(topic) }) { Text(stringResource(R.string.worldbook_generate)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) } },
    )
}
