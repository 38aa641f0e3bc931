/*
 * Returns a callback executing the workflow by id, ignoring a null id.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Workflow

internal fun WorkflowExecuteAction(
    wf: Workflow,
    viewModel: WorkflowsViewModel
): () -> Unit = {
    wf.id?.let { viewModel.execute(it) }
}
