package com.selvoria.app.ui.screens.extensions

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selvoria.app.data.model.ApiKey

class ApiKeyItemContent(
    private val items: List<ApiKey>,
    private val vm: ApiKeysViewModel,
    private val editingKey: MutableState<ApiKey?>,
    private val showForm: MutableState<Boolean>,
    private val deleteTarget: MutableState<ApiKey?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        // index comes from the lazy list and must lie within items.
        val key = items[index]
        ApiKeyItem(
            key = key,
            onEdit = remember(key) { EditKeyAction(key, editingKey, showForm) },
            onView = remember(key, vm) { ViewKeyAction(key, vm) },
            onDelete = remember(key) { DeleteKeyAction(key, deleteTarget) },
        )
    }
}
