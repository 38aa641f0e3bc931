package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.ApiKey

internal class EditKeyAction(
    private val key: ApiKey,
    private val editingKey: MutableState<ApiKey?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Unlike Add, which sets null, this hands the chosen key to the form.
        editingKey.value = key
        showForm.value = true
    }
}
