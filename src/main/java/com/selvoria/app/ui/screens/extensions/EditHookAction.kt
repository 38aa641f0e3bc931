/*
 * Click handler that opens the hook form for editing by storing the hook being edited and then
 * making the form visible.
 */
package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.Hook

internal class EditHookAction(private val hook: Hook, private val editing: MutableState<Hook?>, private val showForm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        editing.value = hook
        showForm.value = true
    }
}
