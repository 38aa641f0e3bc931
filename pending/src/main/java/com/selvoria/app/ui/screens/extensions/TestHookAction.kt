package com.selvoria.app.ui.screens.extensions

import com.google.gson.JsonObject
import com.selvoria.app.data.model.Hook

internal class TestHookAction(private val viewModel: HooksViewModel, private val hook: Hook) : () -> Unit {
    override fun invoke() {
        // Only the hook's event and scope go into the test payload.
        viewModel.testHook(JsonObject().apply { addProperty("event", hook.event); addProperty("scope", hook.scope) })
    }
}
