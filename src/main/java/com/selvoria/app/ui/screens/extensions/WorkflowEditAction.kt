/*
 * Returns a callback that stores the workflow in editing and then sets showForm to true.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Workflow

internal fun WorkflowEditAction(
    wf: Workflow,
    editing: MutableState<Workflow?>,
    showForm: MutableState<Boolean>
): () -> Unit = {
    editing.value = wf; showForm.value = true
}
