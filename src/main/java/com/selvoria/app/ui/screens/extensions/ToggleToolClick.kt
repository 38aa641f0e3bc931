/*
 * Click handler that asks the view model to toggle its tool, skipping tools without an id.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Tool

internal class ToggleToolClick(
    private val tool: Tool,
    private val vm: ToolsViewModel,
) : Function0<Unit> {
    override fun invoke() {
        tool.id?.let { vm.toggle(it) }
    }
}
