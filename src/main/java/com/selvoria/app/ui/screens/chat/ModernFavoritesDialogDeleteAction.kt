/*
 * Callback that marks one favorites collection for deletion by storing it in the shared
 * deletingCollection state.
 */
package com.selvoria.app.ui.screens.chat

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ModernFavoritesDialogDeleteAction(
    private val collection: JsonObject,
    private val deletingCollection: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        deletingCollection.value = collection
    }
}
