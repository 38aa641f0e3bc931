/*
 * Renders the task at a list index as a card, with edit and delete written into screen-held state
 * holders and toggle, reset and run passed to the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.TaskItem

// Item content of the task list: renders one task card and wires its actions to the screen state.
internal class TaskItemContent(
    private val items: List<TaskItem>,
    private val viewModel: TaskCenterViewModel,
    private val editing: MutableState<TaskItem?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<TaskItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list passed here has to match the one whose size
        // the list was built from.
        val task = items[index]
        // Edit sets editing before opening the form so the form sees the chosen task; run does
        // nothing for a task whose id is null.
        TaskCard(
            task = task,
            onEdit = { editing.value = task; showForm.value = true },
            onDelete = { deleteTarget.value = task },
            onToggleEnabled = { viewModel.toggleEnabled(task) },
            onReset = { viewModel.resetStatistics(task.id) },
            onRun = { task.id?.let(viewModel::run) },
        )
    }
}
