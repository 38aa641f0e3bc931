/*
 * Loads a session's message favorites into Compose state while the favorites dialog is open,
 * setting a loading flag around the unified service's listMessageFavorites call and copying the
 * returned JSON objects into the favorites list.
 */
package com.selvoria.app.ui.screens.chat

import com.selvoria.app.data.repository.listMessageFavorites
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import com.selvoria.app.ServiceContainer
import com.selvoria.app.data.repository.Resource

/**
 * 收藏列表对话框打开时加载当前会话的消息收藏（本地模式读本机的收藏表）。
 */
internal suspend fun loadFavorites(
    sessionId: String,
    showFavoritesDialog: MutableState<Boolean>,
    favoritesLoading: MutableState<Boolean>,
    favorites: MutableState<List<JsonObject>>,
) {
    // When the dialog is closed, it returns before the loading flag or the list is touched.
    if (!showFavoritesDialog.value) return
    favoritesLoading.value = true
    // Only a Success result replaces favorites; any other result leaves the previous list in
    // place.
    when (val r = ServiceContainer.unified.listMessageFavorites(sessionId)) {
        is Resource.Success -> {
            // The "collections" array is tried first, then "favorites"; if neither exists the list
            // becomes empty.
            val favoritesRaw = r.data?.asJsonObject?.getAsJsonArray("collections")
                ?: r.data?.asJsonObject?.getAsJsonArray("favorites")
            // Entries that are not JSON objects are dropped, so an array like [{...}, 3] yields
            // one item.
            val list = favoritesRaw?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()
            favorites.value = list
        }
        else -> Unit
    }
    favoritesLoading.value = false
}
