/*
 * Click handler that stores its tool in shared state as the delete target when invoked.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Tool

internal class DeleteToolClick(
    private val tool: Tool,
    private val deleteTarget: MutableState<Tool?>,
) : Function0<Unit> {
    override fun invoke() {
        deleteTarget.value = tool
    }
}
