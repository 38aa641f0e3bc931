/*
 * Click handler that stores its tool as the item being edited, then sets the flag that shows the
 * form.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Tool

internal class EditToolClick(
    private val tool: Tool,
    private val editingItem: MutableState<Tool?>,
    private val showForm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        editingItem.value = tool
        showForm.value = true
    }
}
