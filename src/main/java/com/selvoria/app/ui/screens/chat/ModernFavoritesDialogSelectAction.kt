/*
 * Callback that marks its collection as selected by storing it in the shared selectedCollection
 * state when invoked.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ModernFavoritesDialogSelectAction(
    private val collection: JsonObject,
    private val selectedCollection: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        selectedCollection.value = collection
    }
}
