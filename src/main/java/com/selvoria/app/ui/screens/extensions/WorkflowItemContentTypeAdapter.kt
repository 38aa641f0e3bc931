/*
 * Adapts a contentType function over workflows into an index-based form, looking up items[index]
 * before delegating.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Workflow

internal class WorkflowItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Workflow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
