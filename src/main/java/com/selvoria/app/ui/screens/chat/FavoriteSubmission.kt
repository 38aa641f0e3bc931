/*
 * Sends the selected message ids and an optional title to the repository as a favorite, then
 * reports the outcome through a snackbar. An exception from the call becomes a Resource.Error,
 * using a localized fallback when the exception has no message. A Success result still has its
 * JSON body checked. Unless the body's "success" flag is false, the code leaves selection mode and
 * closes the dialog. Otherwise it shows the server's "error" text.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.updateMessageFavorites
import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.selvoria.app.R
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.model.MessageFavoriteRequest
import com.selvoria.app.data.repository.Resource

suspend fun submitFavorite(
    sessionId: String,
    messageIds: List<String>,
    context: Context,
    snackbarHostState: SnackbarHostState,
    viewModel: ChatViewModel,
    favoriteTitleInput: androidx.compose.runtime.MutableState<String>,
    showAddFavoritesDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    val result = try {
        val repo = ServiceContainer.unified
        // A blank or whitespace-only title is sent as null.
        repo.updateMessageFavorites(sessionId, MessageFavoriteRequest(
            messageIds = messageIds,
            title = favoriteTitleInput.value.ifBlank { null }
        ))
    } catch (e: Exception) {
        Resource.Error(e.message ?: context.getString(R.string.chat_favorite_failed))
    }
    when (result) {
        is Resource.Success -> {
            val body = result.data
            val serverErr = body?.takeIf { it.isJsonObject }?.asJsonObject
            // A missing or null "success" flag counts as success
            val ok = serverErr?.get("success")?.takeIf { !it.isJsonNull }?.asBoolean != false
            if (ok) {
                viewModel.exitSelectionMode()
                showAddFavoritesDialog.value = false
                snackbarHostState.showSnackbar(context.getString(R.string.chat_added_to_favorites))
            } else {
                // When the body has no usable "error" field, a generic message is used instead.
                val errMsg = serverErr?.get("error")?.takeIf { !it.isJsonNull }?.asString ?: context.getString(R.string.chat_server_no_favorite)
                snackbarHostState.showSnackbar(context.getString(R.string.chat_favorite_failed_msg, errMsg))
            }
        }
        is Resource.Error -> {
            // A null error message is shown as an empty string inside the formatted text.
            snackbarHostState.showSnackbar(context.getString(R.string.chat_favorite_failed_msg, result.message ?: ""))
        }
        is Resource.Loading -> {}
    }
}
