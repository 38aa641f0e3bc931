/*
 * Places three icon buttons in the row: refresh reloads through the view model, AutoAwesome sets
 * showAiGenerate, and add opens the form for a new workflow. Each button's content description
 * comes from a string resource.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.selvoria.app.R
import com.selvoria.app.data.model.Workflow

@Composable
internal fun RowScope.WorkflowsTopBarActions(
    viewModel: WorkflowsViewModel,
    showAiGenerate: MutableState<Boolean>,
    editing: MutableState<Workflow?>,
    showForm: MutableState<Boolean>
) {
    IconButton(onClick = { viewModel.load() }) {
        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.common_refresh))
    }
    IconButton(onClick = { showAiGenerate.value = true }) {
        Icon(Icons.Default.AutoAwesome, contentDescription = stringResource(R.string.workflow_ai_generate))
    }
    // Clearing editing before showing the form means the form gets no workflow to edit, unlike the
    // edit action, which sets one.
    IconButton(onClick = { editing.value = null; showForm.value = true }) {
        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.workflow_add))
    }
}
