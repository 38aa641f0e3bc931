/*
 * Draws a single-line search box with a forward-arrow button beside it in one full-width row.
 * Typing writes straight into the caller-owned query state, so the caller keeps the text across
 * recompositions. The button reads that same state and passes it to vm.search.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.selvoria.app.R

// ── Search field ─────────────────────────────────────────────────

@Composable
fun SearchFieldItem(
    vm: KnowledgeViewModel,
    query: MutableState<String>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the field all the width left after the 8dp spacer and the button.
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.weight(1f),
            label = { Text(stringResource(R.string.knowledge_search_placeholder)) },
            singleLine = true,
        )
        Spacer(Modifier.width(8.dp))
        // Blank queries are not sent to the view model
        IconButton(onClick = { if (query.value.isNotBlank()) vm.search(query.value) }) {
            // The string resource serves as the icon's content description.
            Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.knowledge_search_docs))
        }
    }
}
