/*
 * When called, this callback writes its captured collection into caller-owned state, replacing any
 * earlier selection.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState

import com.google.gson.JsonObject

internal class SelectCollectionAction(
    private val collection: JsonObject,
    private val selectedCollection: MutableState<JsonObject?>,
) : () -> Unit {
    override fun invoke() {
        selectedCollection.value = collection
    }
}
