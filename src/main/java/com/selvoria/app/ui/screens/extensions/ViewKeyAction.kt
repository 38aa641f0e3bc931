package com.selvoria.app.ui.screens.extensions

import com.selvoria.app.data.model.ApiKey

internal class ViewKeyAction(
    private val key: ApiKey,
    private val vm: ApiKeysViewModel,
) : () -> Unit {
    override fun invoke() {
        // A key with a null id does nothing when viewed.
        key.id?.let(vm::viewKey)
    }
}
