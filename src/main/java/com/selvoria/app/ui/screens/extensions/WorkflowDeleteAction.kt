/*
 * Returns a click callback that stores the given workflow in deleteTarget when invoked.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Workflow

internal fun WorkflowDeleteAction(
    wf: Workflow,
    deleteTarget: MutableState<Workflow?>
): () -> Unit = {
    deleteTarget.value = wf
}
