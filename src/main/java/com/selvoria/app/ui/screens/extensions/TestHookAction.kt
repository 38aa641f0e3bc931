package com.selvoria.app.ui.screens.extensions

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selvoria.app.data.model.Hook

internal class TestHookAction(private val viewModel: HooksViewModel, private val hook: Hook) : () -> Unit {
    override fun invoke() {
        // The hook's event and scope go into the test payload too.
        viewModel.testHook(JsonObject().apply {
            addProperty("event", hook.event); addProperty("scope", hook.scope)
            // testHook runs the body's actions and logs under its id; without them it runs nothing.
            addProperty("id", hook.id); addProperty("name", hook.name)
            add("actions", JsonArray().apply { hook.actions.forEach(::add) })
        })
    }
}
