/*
 * Renders one row of the tools lazy list: it looks up the tool by index, builds edit, delete,
 * toggle and view handlers, and passes them to ToolCard. Three handlers write to state holders
 * that the screen shares, and the toggle handler calls the view model.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.Tool

class ToolItemContent(
    private val items: List<Tool>,
    private val vm: ToolsViewModel,
    private val editingItem: MutableState<Tool?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<Tool?>,
    private val viewTarget: MutableState<Tool?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items; an index past the end throws.
        val tool = items[index]
        // Click handlers are remembered per tool so they keep their identity across recompositions
        val onEdit = remember(tool) { EditToolClick(tool, editingItem, showForm) }
        val onDelete = remember(tool) { DeleteToolClick(tool, deleteTarget) }
        // The toggle handler also holds vm, so it is rebuilt when the view model instance changes.
        val onToggle = remember(tool, vm) { ToggleToolClick(tool, vm) }
        val onView = remember(tool) { ViewToolClick(tool, viewTarget) }
        ToolCard(
            tool,
            onEdit,
            onDelete,
            onToggle,
            onView
        )
    }
}
