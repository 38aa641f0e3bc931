/*
 * Click handler that selects a hook to show its logs and asks the view model to load them.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Hook

internal class ShowHookLogsAction(private val hook: Hook, private val logsTarget: MutableState<Hook?>, private val viewModel: HooksViewModel) : () -> Unit {
    override fun invoke() {
        logsTarget.value = hook
        // A hook without an id is still selected, but no logs are loaded.
        hook.id?.let(viewModel::loadLogs)
    }
}
