package com.selvoria.app.ui.screens.extensions

import androidx.compose.runtime.MutableState
import com.selvoria.app.data.model.ApiKey

internal class DeleteKeyAction(
    private val key: ApiKey,
    private val deleteTarget: MutableState<ApiKey?>,
) : () -> Unit {
    override fun invoke() {
        // This only marks the pending target; no deletion happens here.
        deleteTarget.value = key
    }
}
