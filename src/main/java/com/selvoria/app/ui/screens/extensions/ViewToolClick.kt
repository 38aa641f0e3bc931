/*
 * Click handler that stores its tool in shared state as the tool to view when invoked.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Tool

internal class ViewToolClick(
    private val tool: Tool,
    private val viewTarget: MutableState<Tool?>,
) : Function0<Unit> {
    override fun invoke() {
        viewTarget.value = tool
    }
}
