/*
 * Renders one memory-file row of a lazy list: the index picks a MemoryFile from items, the shared
 * set of expanded paths decides its expanded flag, and remembered click and delete handlers go
 * with it to MemoryFileItem.
 */
package com.selvoria.app.ui.screens.memory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.MemoryFile

class FileItemContent(
    private val items: List<MemoryFile>,
    private val viewModel: MemoryViewModel,
    private val expandedPathsDelegate: State<Set<String>>,
    private val deleteFileDelegate: MutableState<MemoryFile?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
            // The index must lie within items, or get throws IndexOutOfBoundsException.
            val file: MemoryFile = items.get(index)
            // Reading the state's value here makes this row recompose when the expanded set
            // changes.
            val isExpanded: Boolean = expandedPathsDelegate.value.contains(file.path)
            // The handlers are remembered per view model and file, so recompositions pass
            // MemoryFileItem the same instances.
            val onClick: () -> Unit = remember(viewModel, file) { ToggleExpandAction(viewModel, file) }
            val onDelete: () -> Unit = remember(file) { DeleteFileAction(file, deleteFileDelegate) }
            MemoryFileItem(file, isExpanded, onClick, onDelete)
    }

}
