/*
 * Renders one row of a workflow lazy list. It looks up the workflow by index and wires a
 * WorkflowCard to the action builders, which share the editing, form and delete state.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.Workflow

internal class WorkflowItemContent(
    private val items: List<Workflow>,
    private val viewModel: WorkflowsViewModel,
    private val editing: MutableState<Workflow?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<Workflow?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val wf = items[index]
        // Each callback is remembered, keyed on the workflow and also on the view model where it
        // is used, so each lambda survives recomposition until those keys change.
        WorkflowCard(
            workflow = wf,
            onEdit = remember(wf) { WorkflowEditAction(wf, editing, showForm) },
            onDelete = remember(wf) { WorkflowDeleteAction(wf, deleteTarget) },
            onToggle = remember(wf, viewModel) { WorkflowToggleAction(wf, viewModel) },
            onExecute = remember(wf, viewModel) { WorkflowExecuteAction(wf, viewModel) },
            onReset = remember(wf, viewModel) { { viewModel.resetStatistics(wf.id) } },
        )
    }
}
