/*
 * Click handler that asks the view model to toggle the hook by its id; a hook without an id is
 * ignored.
 */
package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.Hook

internal class ToggleHookAction(private val hook: Hook, private val viewModel: HooksViewModel) : () -> Unit {
    override fun invoke() {
        hook.id?.let(viewModel::toggle)
    }
}
