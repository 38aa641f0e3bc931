/*
 * Deletes a favorited message through the unified service and shows a toast with the outcome; on
 * success it clears the pending-delete and selected collections and calls onFavoritesChanged.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.deleteMessageFavorite
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource

internal suspend fun deleteFavoriteMessage(
    context: Context,
    onFavoritesChanged: () -> Unit,
    sessionId: String,
    id: String,
    deleting: MutableState<Boolean>,
    deletingCollection: MutableState<JsonObject?>,
    selectedCollection: MutableState<JsonObject?>
) {
    // A thrown exception becomes a failed Result, so it reaches the same else branch as a
    // Resource.Error.
    runCatching {
        ServiceContainer.unified.deleteMessageFavorite(sessionId, id)
    }.also {
        // Reset before branching, so the flag clears on success and failure alike.
        deleting.value = false
    }.let { result ->
        if (result.isSuccess && result.getOrNull() is Resource.Success) {
            Toast.makeText(
                context,
                context.getString(R.string.chat_delete_favorite_success),
                Toast.LENGTH_SHORT
            ).show()
            deletingCollection.value = null
            selectedCollection.value = null
            onFavoritesChanged()
        } else {
            // Prefers the Resource.Error message, then the exception's message, then a generic
            // string.
            val message = (result.getOrNull() as? Resource.Error)?.message
                ?: result.exceptionOrNull()?.message
                ?: context.getString(R.string.chat_favorite_failed)
            Toast.makeText(
                context,
                context.getString(R.string.chat_delete_favorite_failed, message),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
