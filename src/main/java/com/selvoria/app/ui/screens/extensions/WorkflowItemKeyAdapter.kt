/*
 * Turns a per-item key function into an index-to-key function by looking up items[index].
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Workflow

internal class WorkflowItemKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<Workflow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
