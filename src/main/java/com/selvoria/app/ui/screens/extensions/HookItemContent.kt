/*
 * Supplies the composable drawn for each row of a lazy hooks list: it looks up the Hook at the
 * given index and renders a HookCard wired to remembered callbacks. Edit, delete and logs actions
 * write MutableState objects passed in by the caller. Toggle, reload, test and log loading go
 * through HooksViewModel.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.Hook

// Row content of the hooks list: renders one HookCard per index with remembered callbacks.
internal class HookItemContent(
    private val items: List<Hook>,
    private val viewModel: HooksViewModel,
    private val editing: MutableState<Hook?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<Hook?>,
    private val logsTarget: MutableState<Hook?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; an out-of-range index throws.
        val hook = items[index]
        // Keying remember on hook keeps each lambda the same instance across recompositions until
        // the row's Hook changes.
        val onEdit = remember(hook) { { editing.value = hook; showForm.value = true } }
        val onDelete = remember(hook) { { deleteTarget.value = hook } }
        val onToggle =
                remember(hook, viewModel) {
                    { viewModel.toggleHook(hook) }
                }
        // Sets logsTarget and requests that hook's logs by id in one tap.
        val onShowLogs =
                remember(hook, viewModel) {
                    { logsTarget.value = hook; viewModel.loadLogs(hook.id) }
                }
        val onReload = remember(hook, viewModel) { { viewModel.reload(hook.id) } }
        // viewModel is also a key because the action captures it.
        val onTest = remember(hook, viewModel) { TestHookAction(viewModel, hook) }
        HookCard(
                hook = hook,
                onEdit = onEdit,
                onDelete = onDelete,
                onToggle = onToggle,
                onShowLogs = onShowLogs,
                onReload = onReload,
                onTest = onTest,
        )
    }
}
