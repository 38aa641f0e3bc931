/*
 * Click handler that marks its hook for deletion by writing it into the shared delete-target
 * state.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Hook

internal class DeleteHookAction(private val hook: Hook, private val deleteTarget: MutableState<Hook?>) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = hook
    }
}
